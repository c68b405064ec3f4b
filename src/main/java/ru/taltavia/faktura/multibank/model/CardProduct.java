/*
 * Models a card product offered for issue, parsed from a server JSON object and passed between
 * Android components as a Parcelable. The JSON constructor copies scalar fields, builds currency
 * and card-type lists from nested arrays and delegates the credit product to CreditProduct.parse.
 * The Parcel constructor and writeToParcel mirror each other field by field. The nested CardType
 * describes one card type with its plastic options and serves as a combobox item; inside this file
 * CardType means that nested class, not the package enum of the same name.
 */
package ru.taltavia.faktura.multibank.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.model.forms.SelectItem;
import ru.taltavia.faktura.multibank.ui.adapter.ComboboxAdapter;

public class CardProduct implements Parcelable {
    private long id;
    private long bankId;
    private String name;
    private String logo;
    private String description;
    private String urlDescription;
    private List<Currency> currencies;
    private List<CardType> cardTypes;
    private String holderName;
    private String agreement;
    private String smsInforming;
    private boolean canEditHolderName;
    private boolean needCodeword;
    private boolean needOffice;
    private CreditProduct creditProduct;
    private boolean virtual;
    private boolean digitalCard;
    private boolean plasticCard;

    /**
     * Expects a non-null object, since it is dereferenced directly. Missing numeric keys become 0
     * through optLong, and missing boolean keys become false through optBoolean.
     */
    public CardProduct(JSONObject obj) {
        id = obj.optLong("id");
        bankId = obj.optLong("bankId");
        name = JsonParser.getNullableString(obj, "name");

        logo = JsonParser.getNullableString(obj, "logo");
        description = JsonParser.getNullableString(obj, "description");
        urlDescription = JsonParser.getNullableString(obj, "urlDescription");
        JSONArray currencies = obj.optJSONArray("currencies");
        // Each list stays null, not empty, when its array is absent or has no elements. Currency
        // entries that are not objects, or that Currency.parseAllowNull turns into null, are
        // skipped, so three entries with one invalid give a list of two.
        int len = currencies == null ? 0 : currencies.length();
        if (len > 0) {
            this.currencies = new ArrayList<Currency>(len);
            for (int i = 0; i < len; i++) {
                Currency c = Currency.parseAllowNull(currencies.optJSONObject(i));
                if (c != null) {
                    this.currencies.add(c);
                }
            }
        }

        JSONArray cardTypes = obj.optJSONArray("cardTypes");
        len = cardTypes == null ? 0 : cardTypes.length();
        // Card-type elements that are not JSON objects are dropped instead of being passed to the
        // CardType constructor, which would dereference them.
        if (len > 0) {
            this.cardTypes = new ArrayList<CardType>(len);
            for (int i = 0; i < len; i++) {
                JSONObject ct = cardTypes.optJSONObject(i);
                if (ct != null) {
                    this.cardTypes.add(new CardType(ct));
                }
            }
        }
        holderName = JsonParser.getNullableString(obj, "holderName");
        agreement = JsonParser.getNullableString(obj, "agreement");
        smsInforming = JsonParser.getNullableString(obj, "smsInforming");
        canEditHolderName = obj.optBoolean("canEditHolderName");
        needCodeword = obj.optBoolean("needCodeword");
        needOffice = obj.optBoolean("needOffice");
        creditProduct = CreditProduct.parse(obj.optJSONObject("creditProduct"));
        virtual = obj.optBoolean("virtual");
        digitalCard = obj.optBoolean("digitalCard");
        plasticCard = obj.optBoolean("plasticCard");
    }

    /**
     * Must read exactly the sequence writeToParcel writes: two longs, four strings, the two typed
     * lists, three strings, three boolean bytes, the credit product, then three more boolean
     * bytes. Any reordering on one side shifts every later read.
     */
    protected CardProduct(Parcel in) {
        id = in.readLong();
        bankId = in.readLong();
        name = in.readString();
        logo = in.readString();
        description = in.readString();
        urlDescription = in.readString();
        currencies = in.createTypedArrayList(Currency.CREATOR);
        cardTypes = in.createTypedArrayList(CardType.CREATOR);
        holderName = in.readString();
        agreement = in.readString();
        smsInforming = in.readString();
        // Booleans travel as one byte each, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        canEditHolderName = in.readByte() != 0;
        needCodeword = in.readByte() != 0;
        needOffice = in.readByte() != 0;
        // Uses the class loader of CreditProduct so the framework can instantiate that Parcelable
        // type while unmarshalling.
        creditProduct = in.readParcelable(CreditProduct.class.getClassLoader());
        virtual = in.readByte() != 0;
        digitalCard = in.readByte() != 0;
        plasticCard = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(bankId);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeString(description);
        dest.writeString(urlDescription);
        // writeTypedList accepts a null list and createTypedArrayList returns null for it, so the
        // null-versus-empty distinction from JSON parsing survives a round trip.
        dest.writeTypedList(currencies);
        dest.writeTypedList(cardTypes);
        dest.writeString(holderName);
        dest.writeString(agreement);
        dest.writeString(smsInforming);
        dest.writeByte((byte) (canEditHolderName ? 1 : 0));
        dest.writeByte((byte) (needCodeword ? 1 : 0));
        dest.writeByte((byte) (needOffice ? 1 : 0));
        // The flags are passed on so the nested credit product is written in the same context.
        dest.writeParcelable(creditProduct, flags);
        dest.writeByte((byte) (virtual ? 1 : 0));
        dest.writeByte((byte) (digitalCard ? 1 : 0));
        dest.writeByte((byte) (plasticCard ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CardProduct> CREATOR = new Creator<CardProduct>() {
        @Override
        public CardProduct createFromParcel(Parcel in) {
            return new CardProduct(in);
        }

        @Override
        public CardProduct[] newArray(int size) {
            return new CardProduct[size];
        }
    };

    public long getId() {
        return id;
    }

    public long getBankId() {
        return bankId;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDescription() {
        return description;
    }

    public String getUrlDescription() {
        return urlDescription;
    }

    public List<Currency> getCurrencies() {
        return currencies;
    }

    public List<CardType> getCardTypes() {
        return cardTypes;
    }

    public String getHolderName() {
        return holderName;
    }

    public String getAgreement() {
        return agreement;
    }

    public String getSmsInforming() {
        return smsInforming;
    }

    public boolean isCanEditHolderName() {
        return canEditHolderName;
    }

    public boolean isNeedCodeword() {
        return needCodeword;
    }

    public boolean isNeedOffice() {
        return needOffice;
    }

    public CreditProduct getCreditProduct() {
        return creditProduct;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public boolean isDigitalCard() {
        return digitalCard;
    }

    public boolean isPlasticCard() {
        return plasticCard;
    }

    /**
     * Works as a combobox item whose id is the code. plasticTypes stays null when the JSON has no
     * plastic types.
     */
    public static class CardType implements ComboboxAdapter.IItem, Parcelable {
        private String code;
        private String name;
        private ArrayList<SelectItem> plasticTypes;

        public CardType(JSONObject obj) {
            code = JsonParser.getNullableString(obj, "code");
            name = JsonParser.getNullableString(obj, "name");
            JSONArray plasticTypes = obj.optJSONArray("plasticTypes");
            int len = plasticTypes == null ? 0 : plasticTypes.length();
            if (len > 0) {
                this.plasticTypes = new ArrayList<>(len);
                for (int i = 0; i < len; i++) {
                    JSONObject pt = plasticTypes.optJSONObject(i);
                    if (pt != null) {
                        // Each plastic type is reduced to a code and name pair read with
                        // optString, which returns a default value rather than null for a missing
                        // key.
                        this.plasticTypes.add(new SelectItem(pt.optString("code"), pt.optString("name")));
                    }
                }
            }
        }

        @Override
        public String getId() {
            return code;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String getAddress() {
            // Card types carry no address, so this interface method always returns null here.
            return null;
        }

        public ArrayList<SelectItem> getPlasticTypes() {
            return plasticTypes;
        }

        /**
         * Reads the code, the name and then the plastic types, which is the order writeToParcel
         * writes them.
         */
        protected CardType(Parcel in) {
            code = in.readString();
            name = in.readString();
            plasticTypes = in.createTypedArrayList(SelectItem.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(code);
            dest.writeString(name);
            dest.writeTypedList(plasticTypes);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<CardType> CREATOR = new Creator<CardType>() {
            @Override
            public CardType createFromParcel(Parcel in) {
                return new CardType(in);
            }

            @Override
            public CardType[] newArray(int size) {
                return new CardType[size];
            }
        };
    }
}
