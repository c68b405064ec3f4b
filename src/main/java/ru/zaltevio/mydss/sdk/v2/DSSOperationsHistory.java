/*
 * Collects one page of audit history: records are appended in call order from JSON objects, next
 * to a bookmark and a total count that the package sets. Missing JSON fields default to 0 or empty
 * text, and listRecords hands out the live list, not a copy.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DSSOperationsHistory {

  private final List<AuditRecord> records = new ArrayList<>();
  private int bookmark;

  private int totalCount;

  protected DSSOperationsHistory() {}

  protected void addRecordFromJson(JSONObject obj) {
    int id = obj.optInt("id", 0);
    int operationCode = obj.optInt("operationCode", 0);
    long date = obj.optLong("date", 0);
    String text = obj.optString("text", "");
    records.add(new AuditRecord(id, operationCode, text, date));
  }

  public int getBookmark() {
    return bookmark;
  }

  public int getTotalCount() {
    return totalCount;
  }

  public List<AuditRecord> listRecords() {
    return records;
  }

  protected void setBookmark(int bookmark) {
    this.bookmark = bookmark;
  }

  protected void setTotalCount(int totalCount) {
    this.totalCount = totalCount;
  }

  public static class AuditRecord {

    private final int id;
    private final int operationCode;
    private final String text;
    private final long date;

    protected AuditRecord(int id, int operationCode, String text, long date) {
      this.id = id;
      this.operationCode = operationCode;
      this.text = text;
      this.date = date;
    }

    public Date getDate() {
      // date holds seconds, and multiplying by 1000 gives the milliseconds that Date expects, so
      // 90 becomes 90000. A record without a date maps to the epoch.
      return new Date(date * 1000);
    }

    public int getId() {
      return id;
    }

    public int getOperationCode() {
      return operationCode;
    }

    public String getText() {
      return text;
    }
  }
}
