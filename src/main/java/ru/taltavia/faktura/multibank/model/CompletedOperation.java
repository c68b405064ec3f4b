/*
 * Holds the result of an executed operation: amounts and currencies, display text and icon, a
 * State, follow-up permissions and related cross-service states. The public constructor combines
 * server JSON with flags the caller already knows, and the object then moves between screens as a
 * Parcelable. writeToParcel and the Parcel constructor must handle fields in the same order, and
 * nullable boxed numbers carry a presence byte so null survives the round trip.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;

/**
 * Результат исполнения операции
 */
public class CompletedOperation implements Parcelable {
	/**
	 * Сумма операции
	 */
	private Double amount;
	/**
	 * Комиссия операции
	 */
	private Double commission;
	/**
	 * Валюта операции
	 */
	private Currency currency;
	/**
	 * Валюта комиссии
	 */
	private Currency currencyCommission;
	/**
	 * Тип операции, например "перевод"
	 */
	private String type;
	/**
	 * Описание операции (от кого)
	 */
	private String abonent;
	/**
	 * Идентификатор выполненной операции
	 */
	private Long orderId;
	/**
	 * Данные по иконке операции
	 */
	private PfmIcon pfmIconObject;
	/**
	 * Признак того, что выполнено только сохранение шаблона
	 */
	private boolean onlySaveTemplate;
	/**
	 * Признак того, что выполнено только изменение параметров
	 */
	private boolean onlyChangeParam;

	/**
	 * Операция, выполненная по сохраненным реквизитам
	 */
	private boolean byTemplate;

	/**
	 * Текст сообщения
	 */
	private String message;

	/**
	 * Вид иконки операции
	 */
	private String operationStatusIconName;

	/**
	 * Состояние связанных операций
	 */
	private List<CrossServiceState> crossServiceStates;

	/**
	 * Состояние операции
	 */
	private State state;

	/**
	 * Restored by exact name with valueOf from both JSON and Parcel, so renaming a constant breaks
	 * reading values that use the old name.
	 */
	public enum State {
		/**
		 * Операция завершилась с ошибкой
		 */
		FAILED,
		/**
		 * Операция успешно завершилась
		 */
		SUCCESSES,
		/**
		 * Операция в обработке
		 */
		PROCESSED,
		/**
		 * Операция требует подтверждения пользователем
		 */
		ON_CONFIRM,
		/**
		 * Неизвестное состояние
		 */
		UNKNOWN,
		/**
		 * Требуется подпись документов
		 */
		DOC_SIGN,
		HOLD
	}

	/**
	 * Признак возможности отправки печатной формы
	 */
	private boolean canSendPrintedForm;

	/**
	 * Имя шаблона
	 */
	private String templateName;

	/**
	 * Признак возможности сохранения шаблона
	 */
	private boolean canSaveTemplate;

	/**
	 * Признак возможности изменения расписания
	 */
	private boolean canChangeSchedule;

	private PfmCheckAgreement link;

	/**
	 * Конструктор результата операции
	 *
	 * @param result JSON с результатом операции
	 */
	public CompletedOperation(JSONObject result, boolean onlySaveTemplate, boolean onlyChangeParam,
							  String templateTitle, String messageToEsb) {
		// result may be null; then only the caller-supplied flags, templateName and byTemplate are
		// set, every parsed field stays null or false, and state stays null rather than UNKNOWN.
		this.onlySaveTemplate = onlySaveTemplate;
		this.onlyChangeParam = onlyChangeParam;
		this.templateName = templateTitle;
		// True when either a template title or messageToEsb is non-empty, whatever result holds.
		this.byTemplate = !TextUtils.isEmpty(templateTitle) || !TextUtils.isEmpty(messageToEsb);
		if (result != null) {
			amount = JsonParser.getNullableDouble(result, "amount");
			commission = JsonParser.getNullableDouble(result, "commission");
			currency = Currency.parseAllowNull(result.optJSONObject("currency"));
			currencyCommission = Currency.parseAllowNull(result.optJSONObject("currencyCommission"));
			type = JsonParser.getNullableString(result, "type");
			abonent = JsonParser.getNullableString(result, "abonent");
			orderId = JsonParser.getNullableLong(result, "orderId");
			pfmIconObject = PfmIcon.parse(result.optJSONObject("pfmIconObject"));
			message = JsonParser.getNullableString(result, "message");
			operationStatusIconName = JsonParser.getNullableString(result, "iconName");

			// Stays null when the key is absent; otherwise holds one parsed entry per array
			// element.
			JSONArray array = result.optJSONArray("crossServiceState");
			if (array != null) {
				crossServiceStates = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); i++) {
					crossServiceStates.add(CrossServiceState.parse(array.optJSONObject(i)));
				}
			}

			final String state = result.optString("state");
			// A missing or empty "state" maps to UNKNOWN; any other value must exactly match a
			// State constant, or valueOf throws IllegalArgumentException.
			this.state = TextUtils.isEmpty(state) ? State.UNKNOWN : State.valueOf(state);
			canSendPrintedForm = result.optBoolean("canSendPrintedForm");
			canSaveTemplate = result.optBoolean("canSaveTemplate");
			canChangeSchedule = result.optBoolean("canChangeSchedule");
			link = PfmCheckAgreement.parse(result.optJSONObject("link"));
		}
	}

	private CompletedOperation(Parcel in) {
		// A presence byte precedes each boxed number: 0 means null, any other value means the
		// number follows.
		if (in.readByte() == 0) {
			amount = null;
		} else {
			amount = in.readDouble();
		}
		if (in.readByte() == 0) {
			commission = null;
		} else {
			commission = in.readDouble();
		}
		currency = in.readParcelable(Currency.class.getClassLoader());
		currencyCommission = in.readParcelable(Currency.class.getClassLoader());
		type = in.readString();
		abonent = in.readString();
		if (in.readByte() == 0) {
			orderId = null;
		} else {
			orderId = in.readLong();
		}
		pfmIconObject = in.readParcelable(PfmIcon.class.getClassLoader());
		onlySaveTemplate = in.readByte() == 1;
		onlyChangeParam = in.readByte() == 1;
		byTemplate = in.readByte() == 1;
		message = in.readString();
		operationStatusIconName = in.readString();
		crossServiceStates = in.createTypedArrayList(CrossServiceState.CREATOR);
		// A null state is written as a null string and read back as UNKNOWN, so an object built
		// from a null result reports UNKNOWN after a parcel round trip.
		final String state = in.readString();
		this.state = TextUtils.isEmpty(state) ? State.UNKNOWN : State.valueOf(state);
		canSendPrintedForm = in.readByte() == 1;
		// templateName sits between canSendPrintedForm and canSaveTemplate on both sides; keep the
		// two orders identical.
		templateName = in.readString();
		canSaveTemplate = in.readByte() == 1;
		canChangeSchedule = in.readByte() == 1;
		link = in.readParcelable(PfmCheckAgreement.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Example: a null amount writes the single byte 0; 150.0 writes 1 then 150.0, and the
		// reader restores each case.
		if (amount == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeDouble(amount);
		}
		if (commission == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeDouble(commission);
		}
		dest.writeParcelable(currency, flags);
		dest.writeParcelable(currencyCommission, flags);
		dest.writeString(type);
		dest.writeString(abonent);
		if (orderId == null) {
			dest.writeByte((byte) 0);
		} else {
			dest.writeByte((byte) 1);
			dest.writeLong(orderId);
		}
		dest.writeParcelable(pfmIconObject, flags);
		dest.writeByte((byte) (onlySaveTemplate ? 1 : 0));
		dest.writeByte((byte) (onlyChangeParam ? 1 : 0));
		dest.writeByte((byte) (byTemplate ? 1 : 0));
		dest.writeString(message);
		dest.writeString(operationStatusIconName);
		dest.writeTypedList(crossServiceStates);
		dest.writeString(state == null ? null : state.name());
		dest.writeByte((byte) (canSendPrintedForm ? 1 : 0));
		dest.writeString(templateName);
		dest.writeByte((byte) (canSaveTemplate ? 1 : 0));
		dest.writeByte((byte) (canChangeSchedule ? 1 : 0));
		dest.writeParcelable(link, flags);
	}

	public static final Parcelable.Creator<CompletedOperation> CREATOR = new Parcelable.Creator<CompletedOperation>() {

		@Override
		public CompletedOperation createFromParcel(Parcel parcel) {
			return new CompletedOperation(parcel);
		}

		@Override
		public CompletedOperation[] newArray(int i) {
			return new CompletedOperation[i];
		}
	};

	public State getState() {
		return state;
	}

	/**
	 * True only when amount and commission are null and type and abonent are empty; orderId,
	 * message, state and other fields are not checked, so an object built from a null result is
	 * empty.
	 */
	public boolean isEmpty() {
		return amount == null && commission == null && TextUtils.isEmpty(type) && TextUtils.isEmpty(abonent);
	}

	public Double getAmount() {
		return amount;
	}

	public Double getCommission() {
		return commission;
	}

	public Currency getCurrency() {
		return currency;
	}

	public Currency getCurrencyCommission() {
		return currencyCommission;
	}

	public String getType() {
		return type;
	}

	public String getAbonent() {
		return abonent;
	}

	public Long getOrderId() {
		return orderId;
	}

	public PfmIcon getPfmIconObject() {
		return pfmIconObject;
	}

	public boolean isOnlySaveTemplate() {
		return onlySaveTemplate;
	}

	public boolean isOnlyChangeParam() {
		return onlyChangeParam;
	}

	public boolean isByTemplate() {
		return byTemplate;
	}

	public String getMessage() {
		return message;
	}

	public String getOperationStatusIconName() {
		return operationStatusIconName;
	}

	/**
	 * Returns the stored list itself, possibly null, so changes by the caller affect this object.
	 */
	public List<CrossServiceState> getCrossServiceStates() {
		return crossServiceStates;
	}

	public boolean isCanSendPrintedForm() {
		return canSendPrintedForm;
	}

	public String getTemplateName() {
		return templateName;
	}

	public boolean isCanSaveTemplate() {
		return canSaveTemplate;
	}

	public boolean isCanChangeSchedule() {
		return canChangeSchedule;
	}

	public PfmCheckAgreement getLink() {
		return link;
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
