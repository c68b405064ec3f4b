package ru.taltavia.faktura.multibank.model.forms

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import org.json.JSONArray
import org.json.JSONObject
import ru.taltavia.faktura.multibank.R
import ru.taltavia.faktura.multibank.model.VariantItem
import ru.taltavia.faktura.multibank.util.FakturaApp

/**
 * The description of one form field: its request key, kind (Input), title, hint, value, choices,
 * rules (validators) and flags. The factories build the fields that the screens put on their forms;
 * the controls read it in setField.
 */
open class Field : Parcelable {

    enum class Input {
        TEXTBOX, MEMO, TEXT, CURRENCYBOX, COUNTERBOX, COMBOBOX, CHECKBOX, AGREEMENT, DATE, PERIOD,
        MOBILEBOX, NEWMOBILEBOX, ACCOUNT, CARD, DEPOSIT, LOAN, DEPARTMENT, FILE, SEARCH_BY_ITEMS,
        SEARCH_ORG, BARCODE, ADDRESS
    }

    private var mReqKey: String? = null
    private var mName: String? = null
        private var mDefValue: String? = null
    private var mMask: String? = null
    private var mInput: Input = Input.TEXTBOX
    private var mValues: MutableList<Any?>? = null
    private var mValidators: MutableList<Validator> = ArrayList()
    private var mAccountType: AccountComboboxType? = null
    private var mMaxLength = 0

    /** Read by the text controls of this package. */
    @JvmField
    var readOnly = false
    private var mSum = false
    private var mDigitOnly = false
    private var mOnChangeEvent = false
    private var mWithoutDay = false
    private var mFreeDocField = false
    private var mEmptyIfNoDefaultValue = false

    /** Choices with a picture and a hint, when the field offers them. */
    var variants: ArrayList<VariantItem>? = null

    constructor(name: String?, defValue: String?) {
        mName = name
        mDefValue = defValue
    }

    constructor(nameRes: Int, defValue: String?) : this(getString(nameRes), defValue)

    protected constructor(parcel: Parcel) {
        mReqKey = parcel.readString()
        mName = parcel.readString()
        hint = parcel.readString()
        mDefValue = parcel.readString()
        mMask = parcel.readString()
        mInput = Input.values()[parcel.readInt()]
        @Suppress("UNCHECKED_CAST")
        mValues = parcel.readArrayList(SelectItem::class.java.classLoader) as MutableList<Any?>?
        mValidators = parcel.createTypedArrayList(Validator.CREATOR) ?: ArrayList()
        val type = parcel.readString()
        mAccountType = if (type == null) null else AccountComboboxType.valueOf(type)
        mMaxLength = parcel.readInt()
        val flags = BooleanArray(7)
        parcel.readBooleanArray(flags)
        readOnly = flags[0]
        mSum = flags[1]
        mDigitOnly = flags[2]
        mOnChangeEvent = flags[3]
        mWithoutDay = flags[4]
        mFreeDocField = flags[5]
        mEmptyIfNoDefaultValue = flags[6]
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(mReqKey)
        dest.writeString(mName)
        dest.writeString(hint)
        dest.writeString(mDefValue)
        dest.writeString(mMask)
        dest.writeInt(mInput.ordinal)
        dest.writeList(mValues)
        dest.writeTypedList(mValidators)
        dest.writeString(mAccountType?.name)
        dest.writeInt(mMaxLength)
        dest.writeBooleanArray(booleanArrayOf(readOnly, mSum, mDigitOnly, mOnChangeEvent, mWithoutDay,
                mFreeDocField, mEmptyIfNoDefaultValue))
    }

    override fun describeContents(): Int = 0

    // ---- fluent setters ----

    fun setRequired(): Field = setRequired(true)

    fun setRequired(required: Boolean): Field {
        val has = mValidators.any { it.type == Validator.ValidatorType.REQUIRED }
        if (required && !has) {
            mValidators.add(0, Validator.REQUIRED_VALIDATOR)
        } else if (!required && has) {
            mValidators.removeAll { it.type == Validator.ValidatorType.REQUIRED }
        }
        return this
    }

    fun setSum(): Field {
        mSum = true
        if (mInput == Input.TEXTBOX) mInput = Input.CURRENCYBOX
        return this
    }

    fun setDigitOnly(): Field {
        mDigitOnly = true
        return this
    }

    fun setReadOnly(readOnly: Boolean): Field {
        this.readOnly = readOnly
        return this
    }

    fun addValidator(validator: Validator): Field {
        mValidators.add(validator)
        return this
    }

    fun setValues(values: List<*>?): Field {
        @Suppress("UNCHECKED_CAST")
        mValues = values as MutableList<Any?>?
        return this
    }

    fun setOnChangeEvent(onChangeEvent: Boolean): Field {
        mOnChangeEvent = onChangeEvent
        return this
    }

    // ---- getters ----

    var reqKey: String?
        get() = mReqKey
        set(value) {
            mReqKey = value
        }

    val name: String?
        get() = mName

    /** The hint under the field (read as a field by the older controls). */
    @JvmField
    var hint: String? = null

    fun getHint(): String? = hint

    val defValue: String?
        get() = mDefValue

    fun setDefValue(defValue: String?): Field {
        mDefValue = defValue
        return this
    }

    var input: Input
        get() = mInput
        set(value) {
            mInput = value
        }

    var mask: String?
        get() = mMask
        set(value) {
            mMask = value
        }

    /** The choices of a list field (SelectItem rows). */
    @Suppress("UNCHECKED_CAST")
    val values: MutableList<SelectItem>?
        get() = mValues as MutableList<SelectItem>?

    val validators: MutableList<Validator>
        get() = mValidators

    val accountType: AccountComboboxType?
        get() = mAccountType

    val maxLength: Int
        get() = mMaxLength

    val isReadOnly: Boolean
        get() = readOnly

    val isSum: Boolean
        get() = mSum

    val isDigitOnly: Boolean
        get() = mDigitOnly

    val isOnChangeEvent: Boolean
        get() = mOnChangeEvent

    var isWithoutDay: Boolean
        get() = mWithoutDay
        set(value) {
            mWithoutDay = value
        }

    var isFreeDocField: Boolean
        get() = mFreeDocField
        set(value) {
            mFreeDocField = value
        }

    val isEmptyIfNoDefaultValue: Boolean
        get() = mEmptyIfNoDefaultValue

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Field> = object : Parcelable.Creator<Field> {
            override fun createFromParcel(parcel: Parcel): Field = Field(parcel)
            override fun newArray(size: Int): Array<Field?> = arrayOfNulls(size)
        }

        /**
         * A field as the bank sends it in a form: {"reqKey", "name", "hint", "input" (Input name),
         * "defValue", "mask", "readOnly", "required", "sum", "digitOnly", "onChangeEvent",
         * "maxLength", "values": [{"id", "name", "hint"}], "validators": [{"type", "value", "message"}]}.
         */
        @JvmStatic
        fun parse(json: JSONObject?): Field? {
            if (json == null) return null
            val field = Field(opt(json, "name"), opt(json, "defValue"))
            field.mReqKey = opt(json, "reqKey")
            field.hint = opt(json, "hint")
            field.mMask = opt(json, "mask")
            val input = opt(json, "input")
            if (input != null) {
                field.mInput = try {
                    Input.valueOf(input)
                } catch (e: IllegalArgumentException) {
                    Input.TEXTBOX
                }
            }
            field.readOnly = json.optBoolean("readOnly")
            field.mSum = json.optBoolean("sum")
            field.mDigitOnly = json.optBoolean("digitOnly")
            field.mOnChangeEvent = json.optBoolean("onChangeEvent")
            field.mMaxLength = json.optInt("maxLength")
            val values = json.optJSONArray("values")
            if (values != null) {
                val items = ArrayList<Any?>()
                for (i in 0 until values.length()) {
                    val v = values.optJSONObject(i) ?: continue
                    val item = SelectItem(opt(v, "id"), opt(v, "name"))
                    item.setHint(opt(v, "hint"))
                    items.add(item)
                }
                field.mValues = items
            }
            val validators = json.optJSONArray("validators")
            if (validators != null) {
                for (i in 0 until validators.length()) {
                    val v = Validator.parse(validators.optJSONObject(i))
                    if (v != null) field.mValidators.add(v)
                }
            }
            if (field.mMaxLength > 0) field.mValidators.add(Validator.maxLength(field.mMaxLength))
            return field.setRequired(json.optBoolean("required"))
        }

        private fun opt(json: JSONObject, key: String): String? =
                if (json.isNull(key)) null else json.optString(key, null)

        @JvmStatic
        fun parseList(array: JSONArray?): ArrayList<Field> {
            val list = ArrayList<Field>()
            if (array != null) {
                for (i in 0 until array.length()) {
                    parse(array.optJSONObject(i))?.let { list.add(it) }
                }
            }
            return list
        }

        private fun getString(res: Int): String? {
            val context: Context? = FakturaApp.getContext()
            return if (res == 0 || context == null) null else context.getString(res)
        }

        private fun create(input: Input, reqKey: String?, name: String?, hint: String?, defValue: String?): Field {
            val field = Field(name, defValue)
            field.mInput = input
            field.mReqKey = reqKey
            field.hint = hint
            return field
        }

        // ---- text boxes ----

        @JvmStatic
        fun newTextbox(nameRes: Int, hintRes: Int): Field =
                create(Input.TEXTBOX, null, getString(nameRes), getString(hintRes), null)

        @JvmStatic
        fun newTextbox(reqKey: String?, nameRes: Int, hintRes: Int, defValue: String?): Field =
                create(Input.TEXTBOX, reqKey, getString(nameRes), getString(hintRes), defValue)

        /**
         * A text box for a number or an amount.
         *
         * @param sum      the value is an amount of money
         * @param disabled letters are disabled: only digits can be typed
         * @param editable the client fills it in, so it must not stay empty
         */
        @JvmStatic
        fun newTextbox(reqKey: String?, nameRes: Int, hintRes: Int, defValue: String?,
                       sum: Boolean, disabled: Boolean, editable: Boolean): Field {
            val field = newTextbox(reqKey, nameRes, hintRes, defValue)
            field.mSum = sum
            field.mDigitOnly = disabled
            if (sum) field.mInput = Input.CURRENCYBOX
            return field.setRequired(editable)
        }

        @JvmStatic
        fun newTextbox(nameRes: Int, defValue: String?, sum: Boolean, digitOnly: Boolean, required: Boolean): Field =
                newTextbox(null, nameRes, 0, defValue, sum, digitOnly, required)

        @JvmStatic
        fun newTextbox(reqKey: String?, nameRes: Int, defValue: String?, readOnly: Boolean): Field =
                newTextbox(reqKey, nameRes, 0, defValue).setReadOnly(readOnly)

        @JvmStatic
        fun newAccountTextboxField(context: Context, reqKey: String?, nameRes: Int, defValue: String?,
                                   newAccountValidation: Boolean, required: Boolean, readOnly: Boolean): Field {
            val field = newTextbox(reqKey, nameRes, 0, defValue, false, true, required)
            field.mInput = Input.ACCOUNT
            field.addValidator(Validator(Validator.ValidatorType.MINLENGTH, "20",
                    context.getString(R.string.validator_account)))
            return field.setReadOnly(readOnly)
        }

        @JvmStatic
        fun newMemo(reqKey: String?, nameRes: Int, maxLength: Int, required: Boolean, defValue: String?): Field {
            val field = create(Input.MEMO, reqKey, getString(nameRes), null, defValue)
            field.mMaxLength = maxLength
            if (maxLength > 0) field.addValidator(Validator.maxLength(maxLength))
            return field.setRequired(required)
        }

        @JvmStatic
        fun newMemo(reqKey: String?, nameRes: Int, maxLength: Int, required: Boolean, readOnly: Boolean): Field =
                newMemo(reqKey, nameRes, maxLength, required, null as String?).setReadOnly(readOnly)

        @JvmStatic
        fun newPhone(reqKey: String?, nameRes: Int, required: Boolean): Field {
            val field = create(Input.NEWMOBILEBOX, reqKey, getString(nameRes), null, null)
            field.mDigitOnly = true
            return field.setRequired(required)
        }

        @JvmStatic
        fun newDate(reqKey: String?, nameRes: Int, required: Boolean, onChangeEvent: Boolean, defValue: String?): Field {
            val field = create(Input.DATE, reqKey, getString(nameRes), null, defValue)
            field.mOnChangeEvent = onChangeEvent
            return field.setRequired(required)
        }

        // ---- choices ----

        @JvmStatic
        fun newCombobox(reqKey: String?, nameRes: Int, values: List<*>?, required: Boolean, defValue: String?): Field {
            val field = create(Input.COMBOBOX, reqKey, getString(nameRes), null, defValue)
            field.setValues(values)
            return field.setRequired(required)
        }

        @JvmStatic
        fun newCombobox(nameRes: Int, values: List<*>?, required: Boolean, defValue: String?): Field =
                newCombobox(null, nameRes, values, required, defValue)

        /**
         * A choice of the client's products of the given kind.
         */
        @JvmStatic
        fun newCombobox(reqKey: String?, nameRes: Int, type: AccountComboboxType?, defValue: String?,
                        readOnly: Boolean): Field {
            val field: Field = AccountFieldWithType(getString(nameRes), defValue, type)
            field.mInput = Input.ACCOUNT
            field.mReqKey = reqKey
            field.mAccountType = type
            return field.setRequired(true).setReadOnly(readOnly)
        }

        @JvmStatic
        fun newCombobox(reqKey: String?, nameRes: Int, type: AccountComboboxType?, defValue: String?,
                        readOnly: Boolean, emptyIfNoDefaultValue: Boolean): Field {
            val field = newCombobox(reqKey, nameRes, type, defValue, readOnly)
            field.mEmptyIfNoDefaultValue = emptyIfNoDefaultValue
            return field
        }

        @JvmStatic
        fun newCheckbox(reqKey: String?, name: String?, checked: Boolean, readOnly: Boolean): Field =
                create(Input.CHECKBOX, reqKey, name, null, checked.toString()).setReadOnly(readOnly)

        /**
         * The consent check box with its text; checking it is required.
         */
        @JvmStatic
        fun newAgreement(text: String?, defValue: String?): Field =
                create(Input.AGREEMENT, "agreement", text, null, defValue).setRequired(true)
    }
}
