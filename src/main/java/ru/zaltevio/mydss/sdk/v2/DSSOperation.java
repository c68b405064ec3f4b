/*
 * Holds an operation and its documents as Serializable value objects, filled through builders
 * whose setters return void. Each field is therefore set by a separate statement, and build then
 * copies the fields across. Validation of the operation builder is the separate operationWithError
 * check, and a document builder can fill itself from a JSON object with parse.
 * DSSOperationDescription turns its caption, a JSON string of parallel keys and values objects,
 * into titled Caption rows, and falls back to one untitled row when parsing fails.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class DSSOperation implements Serializable {

  private static final String TAG = "DSSOperation";

  public static Builder builder() {
    return new Builder();
  }

  private long createdAt;
  private DSSOperationDescription description;
  private int documentCount;
  private DSSDocument[] documents;
  private long expiresAt;
  private String operationId;

  public long getCreatedAt() {
    return createdAt;
  }

  public DSSOperationDescription getDescription() {
    return description;
  }

  public int getDocumentCount() {
    return documentCount;
  }

  public DSSDocument[] getDocuments() {
    return documents;
  }

  public long getExpiresAt() {
    return expiresAt;
  }

  public String getOperationId() {
    return operationId;
  }

  @Override
  public String toString() {
    // Prints only the operation ID and leaves the description and documents out of log output.
    return "DSSOperation{" + "operationId='" + operationId + '\'' + '}';
  }

  public enum DSSOperationDataType {
    pdf,
    utf8,
    other,
  }

  public static final class Builder {

    private long createdAt;
    private DSSOperationDescription description;
    private int documentCount;
    private DSSDocument[] documents;
    private long expiresAt;
    private String operationId;

    Builder() {}

    /**
     * Copies the fields without any checks, so a null ID or null documents are accepted here.
     * operationWithError is the separate validation.
     */
    public DSSOperation build() {
      DSSOperation operation = new DSSOperation();
      operation.operationId = operationId;
      operation.description = description;
      operation.expiresAt = expiresAt;
      operation.createdAt = createdAt;
      operation.documentCount = documentCount;
      operation.documents = documents;
      return operation;
    }

    public void createdAt(long createdAt) {
      this.createdAt = createdAt;
    }

    public void description(DSSOperationDescription description) {
      this.description = description;
    }

    public void documentCount(int documentCount) {
      this.documentCount = documentCount;
    }

    public void documents(DSSDocument[] documents) {
      this.documents = documents;
    }

    public void expiresAt(long expiresAt) {
      this.expiresAt = expiresAt;
    }

    public void operationId(String operationId) {
      this.operationId = operationId;
    }

    /**
     * Returns true at the first problem, checking the ID, then the documents array, then each
     * document's snippet and snippet hash, and the declared count last. For example, documentCount
     * 2 with one valid document returns true, while count 0 with an empty array returns false.
     */
    protected boolean operationWithError() {
      if (operationId == null || operationId.isEmpty()) {
        Logger2.logError(TAG, "No operation id available");
        return true;
      }
      if (documents == null) {
        Logger2.logError(TAG, "Documents list is null");
        return true;
      }
      // Each document is logged at error level before it is checked, so a null element logs
      // "Checking null" and is then rejected. snippet fields are read directly because nested
      // classes share private access inside DSSOperation.
      for (DSSDocument doc : documents) {
        Logger2.logError(TAG, "Checking " + doc);
        if (doc == null) {
          Logger2.logError(TAG, "Documents list contains null-document");
          return true;
        }
        if (doc.snippet == null) {
          Logger2.logError(TAG, "Document is missing snippet");
          return true;
        }
        if (doc.snippetHash == null) {
          Logger2.logError(TAG, "Document is missing snippet hash");
          return true;
        }
      }
      if (documentCount != documents.length) {
        Logger2.logError(
            TAG, "Number of expected documents does not coincide with number of parsed documents");
        return true;
      }
      return false;
    }
  }

  public static class DSSOperationDescription implements Serializable {

    private String type;
    private String caption;
    private String description;

    public DSSOperationDescription(String type, String caption, String description) {
      this.type = type;
      this.caption = caption;
      this.description = description;
    }

    public String getCaption() {
      return caption;
    }

    public String getDescription() {
      return description;
    }

    public String getType() {
      return type;
    }

    /**
     * Expects a caption of the form {"keys":{k:title},"values":{k:value}} and pairs entries by
     * their shared key. For example, keys {"a":"Sum"} with values {"a":"10"} yields one row (Sum,
     * 10), and a row whose value is null or empty is dropped.
     */
    protected List<Caption> parseCaption() {
      List<Caption> rows = new ArrayList<>();
      try {
        JSONObject first = new JSONObject(caption);
        JSONObject keys = first.getJSONObject("keys");
        JSONObject values = first.getJSONObject("values");
        Iterator<String> i = keys.keys();
        while (i.hasNext()) {
          String k1 = i.next();
          String v1 = keys.getString(k1);
          // A key that is missing from values throws, which sends control to the catch with the
          // rows already added still in the list.
          String v2 = values.getString(k1);
          if (!Utilities.isNullOrEmpty(v2)) {
            rows.add(new Caption(v1, v2));
          }
        }
      } catch (Exception e) {
        Logger2.logErrorWithThrowable(TAG, "Caption was not parsed correctly", e);
        // A null or non-JSON caption therefore yields one row with an empty title and the raw
        // caption as its value. That row is appended after any rows parsed before the failure.
        rows.add(new Caption("", caption));
      }
      return rows;
    }
  }

  protected static class Caption implements Serializable {

    private String title;
    private String value;

    public Caption(String title, String value) {
      this.title = title;
      this.value = value;
    }

    protected String getTitle() {
      return title;
    }

    protected String getValue() {
      return value;
    }
  }

  public static class DSSDocument implements Serializable {

    private byte[] data;
    private String documentHash;
    private String documentInfo;
    private String id;
    private String snippet;
    private String snippetHash;
    private float size;
    private boolean isPrintableViewAvailable;
    private boolean isRawViewAvailable;
    private boolean isSnippetViewAvailable;
    private long fileSize;
    private int pageCount;

    /**
     * Package-private, so code outside the package obtains documents through Builder.build.
     */
    DSSDocument() {}

    protected static Builder builder() {
      return new Builder();
    }

    /**
     * Returns the stored array itself, not a copy, so writes made by the caller change the
     * document's data.
     */
    public byte[] getData() {
      return data;
    }

    public String getDocumentHash() {
      return documentHash;
    }

    public String getDocumentInfo() {
      return documentInfo;
    }

    public String getId() {
      return id;
    }

    public String getSnippet() {
      return snippet;
    }

    public String getSnippetHash() {
      return snippetHash;
    }

    public boolean isPrintableViewAvailable() {
      return isPrintableViewAvailable;
    }

    public boolean isRawViewAvailable() {
      return isRawViewAvailable;
    }

    public boolean isSnippetViewAvailable() {
      return isSnippetViewAvailable;
    }

    protected void setData(byte[] data) {
      this.data = data;
    }

    protected void setId(String id) {
      this.id = id;
    }

    @Override
    public String toString() {
      return "DSSDocument{" + "id='" + id + '\'' + ", hash='" + documentHash + '\'' + '}';
    }

    public static final class Builder {

      private byte[] data;
      private String documentHash;
      private String documentInfo;
      private String id;
      private String snippet;
      private String snippetHash;
      private boolean isPrintableViewAvailable;
      private boolean isRawViewAvailable;
      private boolean isSnippetViewAvailable;
      private long fileSize;

      /**
       * Copies every builder field onto a new document, then logs the builder's own toString at
       * debug level. That log line includes the snippet text and both hashes.
       */
      public DSSDocument build() {
        DSSDocument document = new DSSDocument();
        document.id = id;
        document.documentHash = documentHash;
        document.documentInfo = documentInfo;
        document.snippet = snippet;
        document.snippetHash = snippetHash;
        document.isPrintableViewAvailable = isPrintableViewAvailable;
        document.isRawViewAvailable = isRawViewAvailable;
        document.isSnippetViewAvailable = isSnippetViewAvailable;
        document.fileSize = fileSize;
        document.data = data;
        Logger2.logDebug("DSSDocument", toString());
        return document;
      }

      public void data(byte[] data) {
        this.data = data;
      }

      public void documentHash(String documentHash) {
        this.documentHash = documentHash;
      }

      public void documentInfo(String documentInfo) {
        this.documentInfo = documentInfo;
      }

      public void fileSize(long fileSize) {
        this.fileSize = fileSize;
      }

      public void id(String id) {
        this.id = id;
      }

      /**
       * Returns false instead of throwing, since getLong and getBoolean throw when fileSize or a
       * view flag is absent or has the wrong type. Setters that ran before the failing key keep
       * their values, so a rejected builder may be partly filled. For example, a document missing
       * isRawViewAvailable leaves the ID, hashes, snippet, file size and printable flag set, and
       * parse returns false.
       */
      protected boolean parse(JSONObject doc) {
        try {
          id(Utilities.getStringOrNull(doc, "id"));
          documentInfo(Utilities.getStringOrNull(doc, "documentInfo"));
          documentHash(Utilities.getStringOrNull(doc, "documentHash"));
          snippet(Utilities.getStringOrNull(doc, "snippet"));
          snippetHash(Utilities.getStringOrNull(doc, "snippetHash"));
          fileSize(doc.getLong("fileSize"));
          printableViewAvailable(doc.getBoolean("isPrintableViewAvailable"));
          rawViewAvailable(doc.getBoolean("isRawViewAvailable"));
          snippetViewAvailable(doc.getBoolean("isSnippetViewAvailable"));
          return true;
        } catch (Exception e) {
          Logger2.logErrorWithThrowable(
              "DSSOperation", "Caught exception while parsing document data", e);
        }
        return false;
      }

      public void printableViewAvailable(boolean isPrintableViewAvailable) {
        this.isPrintableViewAvailable = isPrintableViewAvailable;
      }

      public void rawViewAvailable(boolean isRawViewAvailable) {
        this.isRawViewAvailable = isRawViewAvailable;
      }

      public void snippet(String snippet) {
        this.snippet = snippet;
      }

      public void snippetHash(String snippetHash) {
        this.snippetHash = snippetHash;
      }

      public void snippetViewAvailable(boolean isSnippetViewAvailable) {
        this.isSnippetViewAvailable = isSnippetViewAvailable;
      }

      @Override
      public String toString() {
        return "Builder{" +
                "id='" + id + '\'' +
                ", documentHash='" + documentHash + '\'' +
                ", documentInfo='" + documentInfo + '\'' +
                ", snippet='" + snippet + '\'' +
                ", snippetHash='" + snippetHash + '\'' +
                ", fileSize=" + fileSize +
                ", isPrintableViewAvailable=" + isPrintableViewAvailable +
                ", isRawViewAvailable=" + isRawViewAvailable +
                ", isSnippetViewAvailable=" + isSnippetViewAvailable +
                '}';
      }
    }
  }
}
