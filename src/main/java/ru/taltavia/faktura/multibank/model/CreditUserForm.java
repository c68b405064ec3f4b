package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.CreditFormLayout;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;

/**
 * The credit application form as the bank fills it for the client: personal data, addresses,
 * work and the rest (incomes, expenses, relatives, property). Each value is a Field whose JSON key
 * is the key the form sends it back under.
 */
public class CreditUserForm implements Parcelable {

	protected PersonalInfo personalInfo;
	protected AddressInfo addressInfo;
	protected WorkInfo workInfo;
	protected OtherInfo otherInfo;

	protected CreditUserForm(JSONObject json) {
		personalInfo = new PersonalInfo(optObject(json, "personalInfo"));
		addressInfo = new AddressInfo(optObject(json, "addressInfo"));
		workInfo = new WorkInfo(optObject(json, "workInfo"));
		otherInfo = new OtherInfo(optObject(json, "otherInfo"));
	}

	public static CreditUserForm parse(JSONObject json) {
		return json == null ? null : new CreditUserForm(json);
	}

	private static JSONObject optObject(JSONObject json, String key) {
		JSONObject object = json == null ? null : json.optJSONObject(key);
		return object == null ? new JSONObject() : object;
	}

	public PersonalInfo getPersonalInfo() {
		return personalInfo;
	}

	public AddressInfo getAddressInfo() {
		return addressInfo;
	}

	public WorkInfo getWorkInfo() {
		return workInfo;
	}

	public OtherInfo getOtherInfo() {
		return otherInfo;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(personalInfo, flags);
		dest.writeParcelable(addressInfo, flags);
		dest.writeParcelable(workInfo, flags);
		dest.writeParcelable(otherInfo, flags);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	protected CreditUserForm(Parcel in) {
		personalInfo = in.readParcelable(PersonalInfo.class.getClassLoader());
		addressInfo = in.readParcelable(AddressInfo.class.getClassLoader());
		workInfo = in.readParcelable(WorkInfo.class.getClassLoader());
		otherInfo = in.readParcelable(OtherInfo.class.getClassLoader());
	}

	public static final Creator<CreditUserForm> CREATOR = new Creator<CreditUserForm>() {
		@Override
		public CreditUserForm createFromParcel(Parcel in) {
			return new CreditUserForm(in);
		}

		@Override
		public CreditUserForm[] newArray(int size) {
			return new CreditUserForm[size];
		}
	};

	/**
	 * A value of the form: its id (for a chosen item), its text and the items to choose from. Sent
	 * back (by Gson) as {"id", "value"}.
	 */
	public static class Field implements Parcelable {
		protected String id;
		protected String value;
		protected transient ArrayList<SelectItem> values;

		public Field(String value) {
			this.value = value;
		}

		public Field(String id, String value) {
			this.id = id;
			this.value = value;
		}

		protected Field(JSONObject json) {
			id = JsonParser.getNullableString(json, "id");
			value = JsonParser.getNullableString(json, "value");
			JSONArray array = json.optJSONArray("values");
			if (array != null) {
				values = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						values.add(new SelectItem(JsonParser.getNullableString(item, "id"),
								JsonParser.getNullableString(item, "name")));
					}
				}
			}
		}

		public static Field parse(JSONObject json) {
			return json == null ? null : new Field(json);
		}

		public String getId() {
			return id;
		}

		public String getValue() {
			return value;
		}

		public String getName() {
			return value;
		}

		public List<SelectItem> getValues() {
			return values;
		}

		boolean hasValue() {
			return !TextUtils.isEmpty(value) || !TextUtils.isEmpty(id);
		}

		/**
		 * The form field for this value: titled by titleRes, sent under reqKey, filled with the value
		 * and offering the items.
		 */
		public CreditFormLayout.TypedField create(int titleRes, String reqKey) {
			CreditFormLayout.TypedField field = new CreditFormLayout.TypedField(titleRes, reqKey);
			field.setReqKey(reqKey);
			field.setDefValue(value);
			if (values != null) {
				field.setValues(new ArrayList<>(values));
			}
			return field;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(value);
			dest.writeByte((byte) (values != null ? 1 : 0));
			if (values != null) {
				dest.writeTypedList(values);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Field(Parcel in) {
			id = in.readString();
			value = in.readString();
			if (in.readByte() != 0) {
				values = in.createTypedArrayList(SelectItem.CREATOR);
			}
		}

		public static final Creator<Field> CREATOR = new Creator<Field>() {
			@Override
			public Field createFromParcel(Parcel in) {
				return new Field(in);
			}

			@Override
			public Field[] newArray(int size) {
				return new Field[size];
			}
		};
	}

	/**
	 * A group of values read by their keys.
	 */
	protected static class Fields implements Parcelable {
		protected HashMap<String, Field> fields = new HashMap<>();

		protected Fields(JSONObject json, String... keys) {
			for (String key : keys) {
				Field field = Field.parse(json == null ? null : json.optJSONObject(key));
				if (field != null) {
					fields.put(key, field);
				}
			}
		}

		protected Field get(String key) {
			return fields.get(key);
		}

		/**
		 * Whether any value of the group is filled.
		 */
		public boolean hasValues() {
			for (Field field : fields.values()) {
				if (field.hasValue()) {
					return true;
				}
			}
			return false;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(fields.size());
			for (String key : fields.keySet()) {
				dest.writeString(key);
				dest.writeParcelable(fields.get(key), flags);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Fields(Parcel in) {
			int size = in.readInt();
			for (int i = 0; i < size; i++) {
				String key = in.readString();
				fields.put(key, in.readParcelable(Field.class.getClassLoader()));
			}
		}
	}

	public static class PersonalInfo extends Fields {

		protected PersonalInfo(JSONObject json) {
			super(json, "fio", "previousName", "birthDate", "gender", "citizenship", "document", "birthPlace",
					"mobilePhone", "email");
		}

		public Field getFio() {
			return get("fio");
		}

		public Field getPreviousName() {
			return get("previousName");
		}

		public Field getBirthDate() {
			return get("birthDate");
		}

		public Field getGender() {
			return get("gender");
		}

		public Field getCitizenship() {
			return get("citizenship");
		}

		public Field getDocument() {
			return get("document");
		}

		public Field getBirthPlace() {
			return get("birthPlace");
		}

		public Field getMobilePhone() {
			return get("mobilePhone");
		}

		public Field getEmail() {
			return get("email");
		}

		protected PersonalInfo(Parcel in) {
			super(in);
		}

		public static final Creator<PersonalInfo> CREATOR = new Creator<PersonalInfo>() {
			@Override
			public PersonalInfo createFromParcel(Parcel in) {
				return new PersonalInfo(in);
			}

			@Override
			public PersonalInfo[] newArray(int size) {
				return new PersonalInfo[size];
			}
		};
	}

	public static class AddressInfo extends Fields {
		protected Address permanentRegAddr;
		protected Address temporaryRegAddr;
		protected Address residenceAddr;

		protected AddressInfo(JSONObject json) {
			super(json, "permanentRegAddrOwnership", "permanentRegDate", "temporaryReg", "temporaryRegAddrFromDate",
					"temporaryRegAddrToDate", "residenceEqualsRegAddr", "residenceAddrOwnership", "residenceStayFromDate");
			permanentRegAddr = Address.parse(json.optJSONObject("permanentRegAddr"));
			temporaryRegAddr = Address.parse(json.optJSONObject("temporaryRegAddr"));
			residenceAddr = Address.parse(json.optJSONObject("residenceAddr"));
		}

		public Address getPermanentRegAddr() {
			return permanentRegAddr;
		}

		public Field getPermanentRegAddrOwnership() {
			return get("permanentRegAddrOwnership");
		}

		public Field getPermanentRegDate() {
			return get("permanentRegDate");
		}

		public Field getTemporaryReg() {
			return get("temporaryReg");
		}

		public Address getTemporaryRegAddr() {
			return temporaryRegAddr;
		}

		public Field getTemporaryRegAddrFromDate() {
			return get("temporaryRegAddrFromDate");
		}

		public Field getTemporaryRegAddrToDate() {
			return get("temporaryRegAddrToDate");
		}

		public Field getResidenceEqualsRegAddr() {
			return get("residenceEqualsRegAddr");
		}

		public Address getResidenceAddr() {
			return residenceAddr;
		}

		public Field getResidenceAddrOwnership() {
			return get("residenceAddrOwnership");
		}

		public Field getResidenceStayFromDate() {
			return get("residenceStayFromDate");
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(permanentRegAddr, flags);
			dest.writeParcelable(temporaryRegAddr, flags);
			dest.writeParcelable(residenceAddr, flags);
		}

		protected AddressInfo(Parcel in) {
			super(in);
			permanentRegAddr = in.readParcelable(Address.class.getClassLoader());
			temporaryRegAddr = in.readParcelable(Address.class.getClassLoader());
			residenceAddr = in.readParcelable(Address.class.getClassLoader());
		}

		public static final Creator<AddressInfo> CREATOR = new Creator<AddressInfo>() {
			@Override
			public AddressInfo createFromParcel(Parcel in) {
				return new AddressInfo(in);
			}

			@Override
			public AddressInfo[] newArray(int size) {
				return new AddressInfo[size];
			}
		};
	}

	public static class WorkInfo extends Fields {
		protected Address orgAddr;

		protected WorkInfo(JSONObject json) {
			super(json, "orgName", "economySector", "orgPhoneCode", "orgPhone", "position", "experience", "salary",
					"workplacePhoneCode", "workplacePhone", "education");
			orgAddr = Address.parse(json.optJSONObject("orgAddr"));
		}

		public Field getOrgName() {
			return get("orgName");
		}

		public Field getEconomySector() {
			return get("economySector");
		}

		public Address getOrgAddr() {
			return orgAddr;
		}

		public Field getOrgPhoneCode() {
			return get("orgPhoneCode");
		}

		public Field getOrgPhone() {
			return get("orgPhone");
		}

		public Field getPosition() {
			return get("position");
		}

		public Field getExperience() {
			return get("experience");
		}

		public Field getSalary() {
			return get("salary");
		}

		public Field getWorkplacePhoneCode() {
			return get("workplacePhoneCode");
		}

		public Field getWorkplacePhone() {
			return get("workplacePhone");
		}

		public Field getEducation() {
			return get("education");
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(orgAddr, flags);
		}

		protected WorkInfo(Parcel in) {
			super(in);
			orgAddr = in.readParcelable(Address.class.getClassLoader());
		}

		public static final Creator<WorkInfo> CREATOR = new Creator<WorkInfo>() {
			@Override
			public WorkInfo createFromParcel(Parcel in) {
				return new WorkInfo(in);
			}

			@Override
			public WorkInfo[] newArray(int size) {
				return new WorkInfo[size];
			}
		};
	}

	/**
	 * An income or an expense: its kind and its amount.
	 */
	public static class MoneyField extends Fields {

		protected MoneyField(JSONObject json) {
			super(json, "type", "amount");
		}

		public Field getType() {
			return get("type");
		}

		public Field getAmount() {
			return get("amount");
		}

		protected MoneyField(Parcel in) {
			super(in);
		}

		public static final Creator<MoneyField> CREATOR = new Creator<MoneyField>() {
			@Override
			public MoneyField createFromParcel(Parcel in) {
				return new MoneyField(in);
			}

			@Override
			public MoneyField[] newArray(int size) {
				return new MoneyField[size];
			}
		};
	}

	public static class CohabitingRelative extends Fields {

		protected CohabitingRelative(JSONObject json) {
			super(json, "fio", "birthDate", "relationDegree", "orgName", "economySector", "position", "salary");
		}

		public Field getFio() {
			return get("fio");
		}

		public Field getBirthDate() {
			return get("birthDate");
		}

		public Field getRelationDegree() {
			return get("relationDegree");
		}

		public Field getOrgName() {
			return get("orgName");
		}

		public Field getEconomySector() {
			return get("economySector");
		}

		public Field getPosition() {
			return get("position");
		}

		public Field getSalary() {
			return get("salary");
		}

		protected CohabitingRelative(Parcel in) {
			super(in);
		}

		public static final Creator<CohabitingRelative> CREATOR = new Creator<CohabitingRelative>() {
			@Override
			public CohabitingRelative createFromParcel(Parcel in) {
				return new CohabitingRelative(in);
			}

			@Override
			public CohabitingRelative[] newArray(int size) {
				return new CohabitingRelative[size];
			}
		};
	}

	public static class ContactPerson extends Fields {

		protected ContactPerson(JSONObject json) {
			super(json, "fio", "phone", "relationDegree");
		}

		public Field getFio() {
			return get("fio");
		}

		public Field getPhone() {
			return get("phone");
		}

		public Field getRelationDegree() {
			return get("relationDegree");
		}

		protected ContactPerson(Parcel in) {
			super(in);
		}

		public static final Creator<ContactPerson> CREATOR = new Creator<ContactPerson>() {
			@Override
			public ContactPerson createFromParcel(Parcel in) {
				return new ContactPerson(in);
			}

			@Override
			public ContactPerson[] newArray(int size) {
				return new ContactPerson[size];
			}
		};
	}

	public static class Auto extends Fields {

		protected Auto(JSONObject json) {
			super(json, "model", "number", "madeYear", "buyYear");
		}

		public Field getModel() {
			return get("model");
		}

		public Field getNumber() {
			return get("number");
		}

		public Field getMadeYear() {
			return get("madeYear");
		}

		public Field getBuyYear() {
			return get("buyYear");
		}

		protected Auto(Parcel in) {
			super(in);
		}

		public static final Creator<Auto> CREATOR = new Creator<Auto>() {
			@Override
			public Auto createFromParcel(Parcel in) {
				return new Auto(in);
			}

			@Override
			public Auto[] newArray(int size) {
				return new Auto[size];
			}
		};
	}

	public static class OtherInfo extends Fields {
		protected ArrayList<MoneyField> incomes = new ArrayList<>();
		protected ArrayList<MoneyField> expenses = new ArrayList<>();
		protected ArrayList<CohabitingRelative> cohabitingRelatives = new ArrayList<>();
		protected ContactPerson contactPerson;
		protected Auto auto;

		protected OtherInfo(JSONObject json) {
			super(json, "adultDependents", "childrenDependents", "otherVehicles", "steadWithoutBuildings",
					"steadWithBuilding", "flatInHouse", "individualHouseForPermanentResidence");
			JSONArray array = json.optJSONArray("incomes");
			for (int i = 0; array != null && i < array.length(); i++) {
				incomes.add(new MoneyField(array.optJSONObject(i)));
			}
			array = json.optJSONArray("expenses");
			for (int i = 0; array != null && i < array.length(); i++) {
				expenses.add(new MoneyField(array.optJSONObject(i)));
			}
			array = json.optJSONArray("cohabitingRelatives");
			for (int i = 0; array != null && i < array.length(); i++) {
				cohabitingRelatives.add(new CohabitingRelative(array.optJSONObject(i)));
			}
			JSONObject object = json.optJSONObject("contactPerson");
			contactPerson = object == null ? null : new ContactPerson(object);
			object = json.optJSONObject("auto");
			auto = object == null ? null : new Auto(object);
		}

		public List<MoneyField> getIncomes() {
			return incomes;
		}

		public List<MoneyField> getExpenses() {
			return expenses;
		}

		public List<CohabitingRelative> getCohabitingRelatives() {
			return cohabitingRelatives;
		}

		public ContactPerson getContactPerson() {
			return contactPerson;
		}

		public Field getAdultDependents() {
			return get("adultDependents");
		}

		public Field getChildrenDependents() {
			return get("childrenDependents");
		}

		public Auto getAuto() {
			return auto;
		}

		public Field getOtherVehicles() {
			return get("otherVehicles");
		}

		public Field getSteadWithoutBuildings() {
			return get("steadWithoutBuildings");
		}

		public Field getSteadWithBuilding() {
			return get("steadWithBuilding");
		}

		public Field getFlatInHouse() {
			return get("flatInHouse");
		}

		public Field getIndividualHouseForPermanentResidence() {
			return get("individualHouseForPermanentResidence");
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeTypedList(incomes);
			dest.writeTypedList(expenses);
			dest.writeTypedList(cohabitingRelatives);
			dest.writeParcelable(contactPerson, flags);
			dest.writeParcelable(auto, flags);
		}

		protected OtherInfo(Parcel in) {
			super(in);
			incomes = in.createTypedArrayList(MoneyField.CREATOR);
			expenses = in.createTypedArrayList(MoneyField.CREATOR);
			cohabitingRelatives = in.createTypedArrayList(CohabitingRelative.CREATOR);
			contactPerson = in.readParcelable(ContactPerson.class.getClassLoader());
			auto = in.readParcelable(Auto.class.getClassLoader());
		}

		public static final Creator<OtherInfo> CREATOR = new Creator<OtherInfo>() {
			@Override
			public OtherInfo createFromParcel(Parcel in) {
				return new OtherInfo(in);
			}

			@Override
			public OtherInfo[] newArray(int size) {
				return new OtherInfo[size];
			}
		};
	}

	/**
	 * An address: its id and full text, and its parts (region, city, street, house).
	 */
	public static class Address implements Parcelable, ComboboxAdapter.IItem {
		protected String id;
		protected String name;
		protected Field region;
		protected Field city;
		protected Field street;
		protected Field house;

		protected Address(JSONObject json) {
			id = JsonParser.getNullableString(json, "id");
			name = JsonParser.getNullableString(json, "name");
			region = Field.parse(json.optJSONObject("region"));
			city = Field.parse(json.optJSONObject("city"));
			street = Field.parse(json.optJSONObject("street"));
			house = Field.parse(json.optJSONObject("house"));
		}

		public static Address parse(JSONObject json) {
			return json == null ? null : new Address(json);
		}

		@Override
		public String getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getAddress() {
			return null;
		}

		public Field getRegion() {
			return region;
		}

		public Field getCity() {
			return city;
		}

		public Field getStreet() {
			return street;
		}

		public Field getHouse() {
			return house;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(id);
			dest.writeString(name);
			dest.writeParcelable(region, flags);
			dest.writeParcelable(city, flags);
			dest.writeParcelable(street, flags);
			dest.writeParcelable(house, flags);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		protected Address(Parcel in) {
			id = in.readString();
			name = in.readString();
			region = in.readParcelable(Field.class.getClassLoader());
			city = in.readParcelable(Field.class.getClassLoader());
			street = in.readParcelable(Field.class.getClassLoader());
			house = in.readParcelable(Field.class.getClassLoader());
		}

		public static final Creator<Address> CREATOR = new Creator<Address>() {
			@Override
			public Address createFromParcel(Parcel in) {
				return new Address(in);
			}

			@Override
			public Address[] newArray(int size) {
				return new Address[size];
			}
		};
	}

	/**
	 * An address found by the search; it remembers the first part of the address (a view id:
	 * region, city, street or house) that choosing it may fill.
	 */
	public static class FormatAddress extends Address {
		protected int fillStartId;

		protected FormatAddress(JSONObject json) {
			super(json);
		}

		public static FormatAddress parse(JSONObject json) {
			return json == null ? null : new FormatAddress(json);
		}

		public void setFillStartId(int fillStartId) {
			this.fillStartId = fillStartId;
		}

		public int getFillStartId() {
			return fillStartId;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(fillStartId);
		}

		protected FormatAddress(Parcel in) {
			super(in);
			fillStartId = in.readInt();
		}

		public static final Creator<FormatAddress> CREATOR = new Creator<FormatAddress>() {
			@Override
			public FormatAddress createFromParcel(Parcel in) {
				return new FormatAddress(in);
			}

			@Override
			public FormatAddress[] newArray(int size) {
				return new FormatAddress[size];
			}
		};
	}

	/**
	 * An organisation found by its name (the employer of the client or of a relative).
	 */
	public static class OrgInfo extends SelectItem {
		protected Address orgAddr;

		public OrgInfo(String name) {
			super(name);
		}

		protected OrgInfo(JSONObject json) {
			super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
			orgAddr = Address.parse(json.optJSONObject("orgAddr"));
		}

		public static OrgInfo parse(JSONObject json) {
			return json == null ? null : new OrgInfo(json);
		}

		/**
		 * The address of the organisation, when the search knows it.
		 */
		public Address getOrgAddr() {
			return orgAddr;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeParcelable(orgAddr, flags);
		}

		protected OrgInfo(Parcel in) {
			super(in);
			orgAddr = in.readParcelable(Address.class.getClassLoader());
		}

		public static final Creator<OrgInfo> CREATOR = new Creator<OrgInfo>() {
			@Override
			public OrgInfo createFromParcel(Parcel in) {
				return new OrgInfo(in);
			}

			@Override
			public OrgInfo[] newArray(int size) {
				return new OrgInfo[size];
			}
		};
	}
}
