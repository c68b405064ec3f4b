/*
 * Parses the credit application form the bank prefills into nested, read-only sections of Field
 * values. The constructor keeps the raw JSON text and builds four sections from it, giving each
 * one an empty object when its key is missing. As a result the sections are never null, while
 * their fields may be. Only the raw text is parcelled and the whole tree is rebuilt from it, which
 * is why the section classes have no Parcelable code; Field, Address, FormatAddress and OrgInfo
 * are Parcelable on their own.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.CreditFormLayout;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;

/**
 * The credit application form as the bank fills it from what it knows of the client: personal
 * data, addresses, work and the rest. Each value is a Field (a text or a choice among values);
 * a part the bank does not ask for is absent.
 */
public class CreditUserForm implements Parcelable {

	/**
	 * The JSON text the form was built from; it is the form's only parcelled state.
	 */
	private final String source;
	private final PersonalInfo personalInfo;
	private final AddressInfo addressInfo;
	private final WorkInfo workInfo;
	private final OtherInfo otherInfo;

	protected CreditUserForm(JSONObject json) {
		// Taken before any parsing, so the parcel carries the JSON exactly as received, including
		// keys no section reads.
		source = json.toString();
		personalInfo = new PersonalInfo(object(json, "personalInfo"));
		addressInfo = new AddressInfo(object(json, "addressInfo"));
		workInfo = new WorkInfo(object(json, "workInfo"));
		otherInfo = new OtherInfo(object(json, "otherInfo"));
	}

	/**
	 * Null input gives null; any object, even an empty one, gives a form with all four sections.
	 */
	public static CreditUserForm parse(JSONObject json) {
		return json == null ? null : new CreditUserForm(json);
	}

	/**
	 * An empty object in place of a missing or non-object section gives constructors that read the
	 * object directly, such as OtherInfo's array lookups, a real object to read. Every field of
	 * that section then parses as null.
	 */
	private static JSONObject object(JSONObject json, String name) {
		JSONObject object = json.optJSONObject(name);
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

	/**
	 * The form is kept as the JSON it came from and read again from it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(source);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<CreditUserForm> CREATOR = new Creator<CreditUserForm>() {
		@Override
		public CreditUserForm createFromParcel(Parcel in) {
			try {
				// A text that does not parse as JSON yields null instead of a form, so whoever
				// reads the parcel must allow for a null.
				return new CreditUserForm(new JSONObject(in.readString()));
			} catch (JSONException e) {
				return null;
			}
		}

		@Override
		public CreditUserForm[] newArray(int size) {
			return new CreditUserForm[size];
		}
	};

	/**
	 * A value of the form: a text (value), or a choice (id and name) among values.
	 */
	public static class Field extends SelectItem {
		/**
		 * The text of a text value; a choice keeps its id and name in the SelectItem part, and
		 * JSON may supply both.
		 */
		protected String value;
		/**
		 * The values to choose among: null when the JSON had no values array, and empty when it
		 * had one with no objects in it.
		 */
		protected ArrayList<SelectItem> values;

		/**
		 * A text value.
		 */
		public Field(String value) {
			this.value = value;
		}

		/**
		 * A chosen value.
		 */
		public Field(String id, String name) {
			super(id, name);
		}

		protected Field(JSONObject json) {
			super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
			value = JsonParser.getNullableString(json, "value");
			JSONArray array = json.optJSONArray("values");
			if (array != null) {
				values = new ArrayList<>(array.length());
				for (int i = 0; i < array.length(); i++) {
					JSONObject item = array.optJSONObject(i);
					if (item != null) {
						// Each option keeps only its id and name; any nested value or values of an
						// option are not read.
						values.add(new Field(JsonParser.getNullableString(item, "id"), JsonParser.getNullableString(item, "name")));
					}
				}
			}
		}

		/**
		 * Returns null when the parent object is null or has no object under name, so absent parts
		 * of the form read as null fields.
		 */
		static Field parse(JSONObject json, String name) {
			JSONObject object = json == null ? null : json.optJSONObject(name);
			return object == null ? null : new Field(object);
		}

		public String getValue() {
			return value;
		}

		public ArrayList<SelectItem> getValues() {
			return values;
		}

		boolean hasValue() {
			// TextUtils.isEmpty treats null and "" alike, so a field with value "" and id "7"
			// counts as filled, while one with both null or empty does not.
			return !TextUtils.isEmpty(value) || !TextUtils.isEmpty(id);
		}

		/**
		 * The field of the form layout for this value: titled, sent under reqKey, filled with the
		 * value (or the chosen id) and offering the values.
		 */
		public CreditFormLayout.TypedField create(int titleRes, String reqKey) {
			CreditFormLayout.TypedField field = new CreditFormLayout.TypedField(titleRes, reqKey);
			// A text value takes precedence over the chosen id: value "abc" with id "3" gives the
			// default "abc". Only a null value falls back to the id, and an empty text value stays
			// empty.
			field.setDefValue(value != null ? value : id);
			if (values != null) {
				// A new list is handed over, so adding to or removing from the layout's list does
				// not change this field's options.
				field.setValues(new ArrayList<>(values));
			}
			return field;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The SelectItem part comes first, then value and the options, and the Parcel
			// constructor reads them in this order.
			super.writeToParcel(dest, flags);
			dest.writeString(value);
			dest.writeTypedList(values);
		}

		protected Field(Parcel in) {
			super(in);
			value = in.readString();
			// The options are read back as Field objects and widened to a SelectItem list; a null
			// list stays null.
			ArrayList<Field> items = in.createTypedArrayList(Field.CREATOR);
			values = items == null ? null : new ArrayList<SelectItem>(items);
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
	 * An address: its id and the text shown, and its parts.
	 */
	public static class Address extends SelectItem {
		protected Field region;
		protected Field city;
		protected Field street;
		protected Field house;
		protected Field flat;

		/**
		 * The id and name come from the object's own keys, and each part is a nested Field object
		 * that is null when its key is absent or not an object.
		 */
		protected Address(JSONObject json) {
			super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
			region = Field.parse(json, "region");
			city = Field.parse(json, "city");
			street = Field.parse(json, "street");
			house = Field.parse(json, "house");
			flat = Field.parse(json, "flat");
		}

		/**
		 * Returns null when the parent is null or has no object under name, just as Field.parse
		 * does.
		 */
		static Address parse(JSONObject json, String name) {
			JSONObject object = json == null ? null : json.optJSONObject(name);
			return object == null ? null : new Address(object);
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

		public Field getFlat() {
			return flat;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The parts are parcelled as nullable Parcelables after the SelectItem part and read
			// back in the same order.
			super.writeToParcel(dest, flags);
			dest.writeParcelable(region, flags);
			dest.writeParcelable(city, flags);
			dest.writeParcelable(street, flags);
			dest.writeParcelable(house, flags);
			dest.writeParcelable(flat, flags);
		}

		protected Address(Parcel in) {
			super(in);
			region = in.readParcelable(Field.class.getClassLoader());
			city = in.readParcelable(Field.class.getClassLoader());
			street = in.readParcelable(Field.class.getClassLoader());
			house = in.readParcelable(Field.class.getClassLoader());
			flat = in.readParcelable(Field.class.getClassLoader());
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
	 * An address the search found; fillStartId is the first address part (region, city, street,
	 * house) it may fill.
	 */
	public static class FormatAddress extends Address {
		/**
		 * Not read from JSON: it stays 0 until setFillStartId is called, and it is parcelled after
		 * the Address fields.
		 */
		protected int fillStartId;

		public FormatAddress(JSONObject json) {
			super(json);
		}

		public int getFillStartId() {
			return fillStartId;
		}

		public void setFillStartId(int fillStartId) {
			this.fillStartId = fillStartId;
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
	 * An organisation (an employer): its name, INN and address.
	 */
	public static class OrgInfo extends SelectItem {
		protected String inn;
		protected Address orgAddr;

		/**
		 * An organisation known by its name only.
		 */
		public OrgInfo(String name) {
			// Only the name is passed on; inn and orgAddr stay null and setHint is not called.
			super(name);
		}

		public OrgInfo(JSONObject json) {
			super(JsonParser.getNullableString(json, "id"), JsonParser.getNullableString(json, "name"));
			inn = JsonParser.getNullableString(json, "inn");
			orgAddr = Address.parse(json, "orgAddr");
			// The INN is passed to setHint, so a missing INN sets a null hint.
			setHint(inn);
		}

		public String getInn() {
			return inn;
		}

		public Address getOrgAddr() {
			return orgAddr;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeString(inn);
			dest.writeParcelable(orgAddr, flags);
		}

		protected OrgInfo(Parcel in) {
			super(in);
			inn = in.readString();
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

	/**
	 * The personal part of the form; each field is null when the bank did not send it.
	 */
	public static class PersonalInfo {
		private final Field fio, previousName, birthDate, gender, citizenship, document, birthPlace, mobilePhone, email;

		PersonalInfo(JSONObject json) {
			fio = Field.parse(json, "fio");
			previousName = Field.parse(json, "previousName");
			birthDate = Field.parse(json, "birthDate");
			gender = Field.parse(json, "gender");
			citizenship = Field.parse(json, "citizenship");
			document = Field.parse(json, "document");
			birthPlace = Field.parse(json, "birthPlace");
			mobilePhone = Field.parse(json, "mobilePhone");
			email = Field.parse(json, "email");
		}

		public Field getFio() {
			return fio;
		}

		public Field getPreviousName() {
			return previousName;
		}

		public Field getBirthDate() {
			return birthDate;
		}

		public Field getGender() {
			return gender;
		}

		public Field getCitizenship() {
			return citizenship;
		}

		public Field getDocument() {
			return document;
		}

		public Field getBirthPlace() {
			return birthPlace;
		}

		public Field getMobilePhone() {
			return mobilePhone;
		}

		public Field getEmail() {
			return email;
		}
	}

	/**
	 * Registration and residence details: the three addresses are parsed as Address objects and
	 * the rest as single Fields, each null when absent.
	 */
	public static class AddressInfo {
		private final Address permanentRegAddr, temporaryRegAddr, residenceAddr;
		private final Field permanentRegAddrOwnership, permanentRegDate, temporaryReg, temporaryRegAddrFromDate,
				temporaryRegAddrToDate, residenceEqualsRegAddr, residenceAddrOwnership, residenceStayFromDate;

		AddressInfo(JSONObject json) {
			permanentRegAddr = Address.parse(json, "permanentRegAddr");
			permanentRegAddrOwnership = Field.parse(json, "permanentRegAddrOwnership");
			permanentRegDate = Field.parse(json, "permanentRegDate");
			temporaryReg = Field.parse(json, "temporaryReg");
			temporaryRegAddr = Address.parse(json, "temporaryRegAddr");
			temporaryRegAddrFromDate = Field.parse(json, "temporaryRegAddrFromDate");
			temporaryRegAddrToDate = Field.parse(json, "temporaryRegAddrToDate");
			residenceEqualsRegAddr = Field.parse(json, "residenceEqualsRegAddr");
			residenceAddr = Address.parse(json, "residenceAddr");
			residenceAddrOwnership = Field.parse(json, "residenceAddrOwnership");
			residenceStayFromDate = Field.parse(json, "residenceStayFromDate");
		}

		public Address getPermanentRegAddr() {
			return permanentRegAddr;
		}

		public Field getPermanentRegAddrOwnership() {
			return permanentRegAddrOwnership;
		}

		public Field getPermanentRegDate() {
			return permanentRegDate;
		}

		public Field getTemporaryReg() {
			return temporaryReg;
		}

		public Address getTemporaryRegAddr() {
			return temporaryRegAddr;
		}

		public Field getTemporaryRegAddrFromDate() {
			return temporaryRegAddrFromDate;
		}

		public Field getTemporaryRegAddrToDate() {
			return temporaryRegAddrToDate;
		}

		public Field getResidenceEqualsRegAddr() {
			return residenceEqualsRegAddr;
		}

		public Address getResidenceAddr() {
			return residenceAddr;
		}

		public Field getResidenceAddrOwnership() {
			return residenceAddrOwnership;
		}

		public Field getResidenceStayFromDate() {
			return residenceStayFromDate;
		}
	}

	/**
	 * Work details: the employer's address is an Address and everything else a single Field, each
	 * null when absent.
	 */
	public static class WorkInfo {
		private final Field orgName, economySector, orgPhoneCode, orgPhone, position, experience, salary,
				workplacePhoneCode, workplacePhone, education;
		private final Address orgAddr;

		WorkInfo(JSONObject json) {
			orgName = Field.parse(json, "orgName");
			economySector = Field.parse(json, "economySector");
			orgAddr = Address.parse(json, "orgAddr");
			orgPhoneCode = Field.parse(json, "orgPhoneCode");
			orgPhone = Field.parse(json, "orgPhone");
			position = Field.parse(json, "position");
			experience = Field.parse(json, "experience");
			salary = Field.parse(json, "salary");
			workplacePhoneCode = Field.parse(json, "workplacePhoneCode");
			workplacePhone = Field.parse(json, "workplacePhone");
			education = Field.parse(json, "education");
		}

		public Field getOrgName() {
			return orgName;
		}

		public Field getEconomySector() {
			return economySector;
		}

		public Address getOrgAddr() {
			return orgAddr;
		}

		public Field getOrgPhoneCode() {
			return orgPhoneCode;
		}

		public Field getOrgPhone() {
			return orgPhone;
		}

		public Field getPosition() {
			return position;
		}

		public Field getExperience() {
			return experience;
		}

		public Field getSalary() {
			return salary;
		}

		public Field getWorkplacePhoneCode() {
			return workplacePhoneCode;
		}

		public Field getWorkplacePhone() {
			return workplacePhone;
		}

		public Field getEducation() {
			return education;
		}
	}

	/**
	 * An income or an expense: its type and amount.
	 */
	public static class MoneyField {
		private final Field type, amount;

		/**
		 * Built by OtherInfo from each item of the incomes or expenses array; type and amount are
		 * null when missing.
		 */
		MoneyField(JSONObject json) {
			type = Field.parse(json, "type");
			amount = Field.parse(json, "amount");
		}

		public Field getType() {
			return type;
		}

		public Field getAmount() {
			return amount;
		}

		/**
		 * Something of it is filled in already.
		 */
		public boolean hasValues() {
			// True as soon as either the type or the amount holds a value, so an item with only an
			// amount still counts.
			return (type != null && type.hasValue()) || (amount != null && amount.hasValue());
		}
	}

	/**
	 * A relative living with the client.
	 */
	public static class CohabitingRelative {
		private final Field fio, birthDate, relationDegree, orgName, economySector, position, salary;

		CohabitingRelative(JSONObject json) {
			fio = Field.parse(json, "fio");
			birthDate = Field.parse(json, "birthDate");
			relationDegree = Field.parse(json, "relationDegree");
			orgName = Field.parse(json, "orgName");
			economySector = Field.parse(json, "economySector");
			position = Field.parse(json, "position");
			salary = Field.parse(json, "salary");
		}

		public Field getFio() {
			return fio;
		}

		public Field getBirthDate() {
			return birthDate;
		}

		public Field getRelationDegree() {
			return relationDegree;
		}

		public Field getOrgName() {
			return orgName;
		}

		public Field getEconomySector() {
			return economySector;
		}

		public Field getPosition() {
			return position;
		}

		public Field getSalary() {
			return salary;
		}

		/**
		 * Something of it is filled in already.
		 */
		public boolean hasValues() {
			// Any one filled field among the seven is enough to return true; if all are absent or
			// empty, the result is false.
			for (Field field : new Field[]{fio, birthDate, relationDegree, orgName, economySector, position, salary}) {
				if (field != null && field.hasValue()) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * The person to contact about the client.
	 */
	public static class ContactPerson {
		private final Field fio, phone, relationDegree;

		/**
		 * Built only when the form has a contactPerson object, and even then each of its fields
		 * may be null on its own.
		 */
		ContactPerson(JSONObject json) {
			fio = Field.parse(json, "fio");
			phone = Field.parse(json, "phone");
			relationDegree = Field.parse(json, "relationDegree");
		}

		public Field getFio() {
			return fio;
		}

		public Field getPhone() {
			return phone;
		}

		public Field getRelationDegree() {
			return relationDegree;
		}
	}

	/**
	 * The client's car.
	 */
	public static class Auto {
		private final Field model, number, madeYear, buyYear;

		/**
		 * Built only when the form has an auto object; model, number and the two years are
		 * separate Fields, each null when absent.
		 */
		Auto(JSONObject json) {
			model = Field.parse(json, "model");
			number = Field.parse(json, "number");
			madeYear = Field.parse(json, "madeYear");
			buyYear = Field.parse(json, "buyYear");
		}

		public Field getModel() {
			return model;
		}

		public Field getNumber() {
			return number;
		}

		public Field getMadeYear() {
			return madeYear;
		}

		public Field getBuyYear() {
			return buyYear;
		}
	}

	/**
	 * The income, expense and relative lists start empty and stay empty when their arrays are
	 * missing, while contactPerson, auto and the single fields are null when absent.
	 */
	public static class OtherInfo {
		private final List<MoneyField> incomes = new ArrayList<>();
		private final List<MoneyField> expenses = new ArrayList<>();
		private final List<CohabitingRelative> cohabitingRelatives = new ArrayList<>();
		private final ContactPerson contactPerson;
		private final Auto auto;
		private final Field adultDependents, childrenDependents, otherVehicles, steadWithoutBuildings,
				steadWithBuilding, flatInHouse, individualHouseForPermanentResidence;

		OtherInfo(JSONObject json) {
			JSONArray array = json.optJSONArray("incomes");
			// The null check sits in the loop condition, so a missing array skips the loop. Items
			// that are not objects are dropped, so [{…}, "x"] adds one income.
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					incomes.add(new MoneyField(item));
				}
			}
			array = json.optJSONArray("expenses");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					expenses.add(new MoneyField(item));
				}
			}
			array = json.optJSONArray("cohabitingRelatives");
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject item = array.optJSONObject(i);
				if (item != null) {
					cohabitingRelatives.add(new CohabitingRelative(item));
				}
			}
			JSONObject contact = json.optJSONObject("contactPerson");
			contactPerson = contact == null ? null : new ContactPerson(contact);
			JSONObject car = json.optJSONObject("auto");
			auto = car == null ? null : new Auto(car);
			// The dependents and property answers are single Fields, each null when the bank sent
			// none.
			adultDependents = Field.parse(json, "adultDependents");
			childrenDependents = Field.parse(json, "childrenDependents");
			otherVehicles = Field.parse(json, "otherVehicles");
			steadWithoutBuildings = Field.parse(json, "steadWithoutBuildings");
			steadWithBuilding = Field.parse(json, "steadWithBuilding");
			flatInHouse = Field.parse(json, "flatInHouse");
			individualHouseForPermanentResidence = Field.parse(json, "individualHouseForPermanentResidence");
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

		public Auto getAuto() {
			return auto;
		}

		public Field getAdultDependents() {
			return adultDependents;
		}

		public Field getChildrenDependents() {
			return childrenDependents;
		}

		public Field getOtherVehicles() {
			return otherVehicles;
		}

		public Field getSteadWithoutBuildings() {
			return steadWithoutBuildings;
		}

		public Field getSteadWithBuilding() {
			return steadWithBuilding;
		}

		public Field getFlatInHouse() {
			return flatInHouse;
		}

		public Field getIndividualHouseForPermanentResidence() {
			return individualHouseForPermanentResidence;
		}
	}
}
