package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.ArrayList;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * The settings of a template's service that the client may change: the auto payment schedule
 * (and the next payment dates it gives) and the code for paying by SMS. The flags say which of
 * them a save changes.
 */
public class TemplateServiceSettings implements Parcelable {

	protected String templateId;
	protected String smsCode;
	protected AutoPay autoPay;
	protected NextAutoPayments nextAutoPayments;
	protected boolean changeAutoPay;
	protected boolean changeSmsCode;

	protected TemplateServiceSettings(JSONObject json) {
		templateId = JsonParser.getNullableString(json, "templateId");
		smsCode = JsonParser.getNullableString(json, "smsCode");
		autoPay = AutoPay.parse(json.optJSONObject("autoPay"));
	}

	public static TemplateServiceSettings parse(JSONObject json) {
		return json == null ? null : new TemplateServiceSettings(json);
	}

	/**
	 * A copy to edit the auto payment on, with a schedule even when the template had none.
	 */
	public static TemplateServiceSettings cloneForAutoPay(TemplateServiceSettings settings) {
		Parcel parcel = Parcel.obtain();
		try {
			settings.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			TemplateServiceSettings copy = new TemplateServiceSettings(parcel);
			if (copy.autoPay == null) {
				copy.autoPay = new AutoPay();
			}
			return copy;
		} finally {
			parcel.recycle();
		}
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getSmsCode() {
		return smsCode;
	}

	public AutoPay getAutoPay() {
		return autoPay;
	}

	private AutoPay autoPay() {
		if (autoPay == null) {
			autoPay = new AutoPay();
		}
		return autoPay;
	}

	public boolean isAutoPayActive() {
		return autoPay != null && autoPay.isActive();
	}

	public void setAutoPayActive(boolean active) {
		autoPay().setActive(active);
	}

	public String getAutoPayPeriodType() {
		return autoPay == null ? null : autoPay.getPeriodType();
	}

	public void setAutoPayPeriodType(String periodType, ArrayList<Integer> days) {
		autoPay().setPeriodType(periodType);
		autoPay().setPeriodDays(days);
	}

	public ArrayList<Integer> getPeriodDays() {
		return autoPay == null ? null : autoPay.getPeriodDays();
	}

	public void setPeriodDays(ArrayList<Integer> days) {
		autoPay().setPeriodDays(days);
	}

	public String getAutoPayPeriodBegin() {
		return autoPay == null ? null : autoPay.getPeriodBegin();
	}

	public void setAutoPayPeriodBegin(String periodBegin) {
		autoPay().setPeriodBegin(periodBegin);
	}

	public String getAutoPayPeriodEnd() {
		return autoPay == null ? null : autoPay.getPeriodEnd();
	}

	public void setAutoPayPeriodEnd(String periodEnd) {
		autoPay().setPeriodEnd(periodEnd);
	}

	public NextAutoPayments getNextAutoPayments() {
		return nextAutoPayments;
	}

	public void setNextAutoPayments(NextAutoPayments nextAutoPayments) {
		this.nextAutoPayments = nextAutoPayments;
	}

	public boolean isChangeAutoPay() {
		return changeAutoPay;
	}

	public void setChangeAutoPay(boolean changeAutoPay) {
		this.changeAutoPay = changeAutoPay;
	}

	public boolean isChangeSmsCode() {
		return changeSmsCode;
	}

	public void setChangeSmsCode(boolean changeSmsCode) {
		this.changeSmsCode = changeSmsCode;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(templateId);
		dest.writeString(smsCode);
		dest.writeParcelable(autoPay, flags);
		dest.writeParcelable(nextAutoPayments, flags);
		dest.writeByte((byte) (changeAutoPay ? 1 : 0));
		dest.writeByte((byte) (changeSmsCode ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected TemplateServiceSettings(Parcel in) {
		templateId = in.readString();
		smsCode = in.readString();
		autoPay = in.readParcelable(AutoPay.class.getClassLoader());
		nextAutoPayments = in.readParcelable(NextAutoPayments.class.getClassLoader());
		changeAutoPay = in.readByte() != 0;
		changeSmsCode = in.readByte() != 0;
	}

	public static final Creator<TemplateServiceSettings> CREATOR = new Creator<TemplateServiceSettings>() {
		@Override
		public TemplateServiceSettings createFromParcel(Parcel in) {
			return new TemplateServiceSettings(in);
		}

		@Override
		public TemplateServiceSettings[] newArray(int size) {
			return new TemplateServiceSettings[size];
		}
	};
}
