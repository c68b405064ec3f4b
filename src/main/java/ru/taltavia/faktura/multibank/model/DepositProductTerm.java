/*
 * Holds one set of deposit conditions read from JSON: the currency, the minimum and maximum
 * deposit amounts with their own currencies, the top rate, a list of amount intervals that each
 * carry rate periods, free-text extras and profitability info. Objects are built through the
 * static parse methods, which return null for null JSON. The private add helpers skip null or
 * empty entries and create each list only on the first accepted entry, so after parsing, a list
 * getter returns null rather than an empty list. Each of the three types is Parcelable, and its
 * writeToParcel and Parcel constructor must keep the same field order.
 */
package ru.taltavia.faktura.multibank.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.taltavia.faktura.multibank.api.datadroid.handler.JsonParser;
import ru.taltavia.faktura.multibank.util.NumberUtils;
import ru.taltavia.faktura.multibank.util.StringUtils;

public class DepositProductTerm implements Parcelable {
    private Currency currency;
    private Double minDepositAmount;
    /**
     * Currency of the lower bound, kept apart from the term currency; hasStaticDepositAmount
     * compares the two.
     */
    private Currency minDepositCurrency;
    private Double maxDepositAmount;
    private Currency maxDepositCurrency;
    private Double maxRate;
    /**
     * Stays null until addAmountInterval accepts the first non-null interval.
     */
    private List<AmountInterval> amountIntervals;
    private List<String> additionals;
    private ProfitabilityInfo profitabilityInfo;

    /**
     * Reads every field from the given object; parse guarantees the object is not null.
     */
    protected DepositProductTerm(JSONObject json) {
        currency = Currency.parse(json.optJSONObject("currency"));
        minDepositAmount = JsonParser.getNullableDouble(json, "minDepositAmount");
        minDepositCurrency = Currency.parse(json.optJSONObject("minDepositCurrency"));
        maxDepositAmount = JsonParser.getNullableDouble(json, "maxDepositAmount");
        maxDepositCurrency = Currency.parse(json.optJSONObject("maxDepositCurrency"));
        maxRate = JsonParser.getNullableDouble(json, "maxRate");
        JSONArray amountIntervalsArray = json.optJSONArray("amountIntervals");
        // A missing array gives size 0, so the loop is skipped and amountIntervals stays null.
        int size = amountIntervalsArray == null ? 0 : amountIntervalsArray.length();
        for (int index = 0; index < size; index++) {
            // optJSONObject yields null for an element that is not an object; AmountInterval.parse
            // then returns null and addAmountInterval drops it.
            addAmountInterval(AmountInterval.parse(amountIntervalsArray.optJSONObject(index)));
        }
        JSONArray additionalsArray = json.optJSONArray("additionals");
        size = additionalsArray == null ? 0 : additionalsArray.length();
        for (int index = 0; index < size; index++) {
            // Empty strings are dropped by addAdditional, so the list holds only non-empty texts.
            addAdditional(additionalsArray.optString(index));
        }
        profitabilityInfo = ProfitabilityInfo.parse(json.optJSONObject("profitabilityInfo"));

    }

    private void addAmountInterval(AmountInterval amountInterval) {
        if (amountInterval == null) {
            return;
        }

        if (amountIntervals == null) {
            amountIntervals = new ArrayList<>();
        }
        amountIntervals.add(amountInterval);
    }

    private void addAdditional(String additional) {
        // TextUtils.isEmpty covers both null and "", so neither is stored.
        if (TextUtils.isEmpty(additional)) {
            return;
        }

        if (additionals == null) {
            additionals = new ArrayList<>();
        }
        additionals.add(additional);
    }

    public Currency getCurrency() {
        return currency;
    }

    public String getCurrencyCode() {
        return currency == null ? null : currency.getCode();
    }

    /**
     * True only when the term currency, the minimum currency and the maximum currency all match by
     * Currency.equals, both amounts are present, and NumberUtils.equals finds them equal. For
     * example, the same currency on all three with min 100000 and max 100000 gives true, while max
     * 200000 gives false, and so does a null maximum currency.
     */
    public boolean hasStaticDepositAmount() {
        return currency != null && currency.equals(minDepositCurrency) && currency.equals(maxDepositCurrency)
                && minDepositAmount != null && maxDepositAmount != null
                && NumberUtils.equals(minDepositAmount, maxDepositAmount);
    }

    public Double getMinDepositAmount() {
        return minDepositAmount;
    }

    public Currency getMinDepositCurrency() {
        return minDepositCurrency;
    }

    public Double getMaxRate() {
        return maxRate;
    }

    public List<AmountInterval> getAmountIntervals() {
        return amountIntervals;
    }

    public List<String> getAdditionals() {
        return additionals;
    }

    /**
     * Returning null for null input lets callers pass the result of optJSONObject straight in.
     */
    public static DepositProductTerm parse(JSONObject depositProductTermJson) {
        if (depositProductTermJson == null) {
            return null;
        }
        return new DepositProductTerm(depositProductTermJson);
    }

    public ProfitabilityInfo getProfitabilityInfo() {
        return profitabilityInfo;
    }



    /**
     * A range of bounds with a rate. The bound keys are passed in, so the caller picks the field
     * names; AmountInterval uses "start" and "end".
     */
    public static class Period implements Parcelable {
        private Integer start;
        private Integer end;
        /**
         * Unlike the bounds, the rate is public and can be read directly.
         */
        public Double rate;

        public static Period parse(JSONObject json, String fromKey, String toKey) {
            if (json == null) {
                return null;
            }
            return new Period(json, fromKey, toKey);
        }

        Period(JSONObject json, String fromKey, String toKey) {
            start = JsonParser.getNullableInteger(json, fromKey);
            // A zero bound is treated as no bound. For example, start 0 and end 90 become start
            // null and end 90, which getPeriod then formats as a one-sided range.
            if (start != null && start == 0) {
                start = null;
            }
            end = JsonParser.getNullableInteger(json, toKey);
            if (end != null && end == 0) {
                end = null;
            }
            rate = JsonParser.getNullableDouble(json, "rate");
        }

        public boolean isEmptyPeriod() {
            return start == null && end == null;
        }

        /**
         * Returns null when both bounds are absent. When both are present and equal, such as 30
         * and 30, it returns a single formatted number. When both differ, such as 30 and 90, it
         * returns both joined by " - ". When only one bound is present, StringUtils.generateFromTo
         * formats it with the other side passed as null.
         */
        public String getPeriod(Context context) {
            if (start == null && end == null) {
                return null;
            } else if (start != null && end != null) {
                // intValue is compared because == on two Integer objects compares references, not
                // values.
                if (start.intValue() == end.intValue()) {
                    return NumberUtils.formatInteger(start);
                }
                return NumberUtils.formatInteger(start) + " - " + NumberUtils.formatInteger(end);
            }
            return StringUtils.generateFromTo(context, start, end);
        }

        public Double getRate() {
            return rate;
        }

        /**
         * readValue restores nulls written by writeValue, so absent bounds and rate stay null; the
         * order must match writeToParcel.
         */
        private Period(Parcel in) {
            start = (Integer) in.readValue(null);
            end = (Integer) in.readValue(null);
            rate = (Double) in.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(start);
            dest.writeValue(end);
            dest.writeValue(rate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Period> CREATOR = new Creator<Period>() {
            @Override
            public Period createFromParcel(Parcel in) {
                return new Period(in);
            }

            @Override
            public Period[] newArray(int size) {
                return new Period[size];
            }
        };
    }

    /**
     * An amount range with the rate periods that apply to it.
     */
    public static class AmountInterval implements Parcelable {
        private Double minAmount;
        private Double maxAmount;
        private List<Period> periods;

        public static AmountInterval parse(JSONObject json) {
            if (json == null) {
                return null;
            }
            return new AmountInterval(json);
        }

        AmountInterval(JSONObject json) {
            minAmount = JsonParser.getNullableDouble(json, "minAmount");
            // A zero amount becomes null, just as a zero bound does in Period, so zero means the
            // range is open on that side.
            if (minAmount != null && minAmount == 0d) {
                minAmount = null;
            }
            maxAmount = JsonParser.getNullableDouble(json, "maxAmount");
            if (maxAmount != null && maxAmount == 0d) {
                maxAmount = null;
            }
            JSONArray periodsArray = json.optJSONArray("periods");
            int size = periodsArray == null ? 0 : periodsArray.length();
            for (int index = 0; index < size; index++) {
                // Periods in this interval always use the keys "start" and "end" for their bounds.
                addPeriod(Period.parse(periodsArray.optJSONObject(index), "start", "end"));
            }
        }

        private void addPeriod(Period period) {
            if (period == null) {
                return;
            }

            if (periods == null) {
                periods = new ArrayList<>();
            }
            periods.add(period);
        }

        public Double getMaxAmount() {
            return maxAmount;
        }

        public Double getMinAmount() {
            return minAmount;
        }

        public List<Period> getPeriods() {
            return periods;
        }


        private AmountInterval(Parcel in) {
            minAmount = (Double) in.readValue(null);
            maxAmount = (Double) in.readValue(null);
            // When writeTypedList wrote a null list, createTypedArrayList gives null back, so
            // periods keeps the same null-or-filled state after a round trip.
            periods = in.createTypedArrayList(Period.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeValue(minAmount);
            dest.writeValue(maxAmount);
            dest.writeTypedList(periods);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AmountInterval> CREATOR = new Creator<AmountInterval>() {
            @Override
            public AmountInterval createFromParcel(Parcel in) {
                return new AmountInterval(in);
            }

            @Override
            public AmountInterval[] newArray(int size) {
                return new AmountInterval[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the order of reads in the Parcel constructor below,
        // or the fields are read back into the wrong places.
        dest.writeParcelable(currency, flags);
        dest.writeValue(minDepositAmount);
        dest.writeParcelable(minDepositCurrency, flags);
        dest.writeValue(maxDepositAmount);
        dest.writeParcelable(maxDepositCurrency, flags);
        dest.writeValue(maxRate);
        // A null list is written as a marker that the reading side turns back into null.
        dest.writeTypedList(amountIntervals);
        dest.writeStringList(additionals);
        dest.writeParcelable(profitabilityInfo, flags);
    }

    protected DepositProductTerm(Parcel in) {
        currency = in.readParcelable(Currency.class.getClassLoader());
        minDepositAmount = (Double) in.readValue(null);
        minDepositCurrency = in.readParcelable(Currency.class.getClassLoader());
        maxDepositAmount = (Double) in.readValue(null);
        maxDepositCurrency = in.readParcelable(Currency.class.getClassLoader());
        maxRate = (Double) in.readValue(null);
        // The interval list and the strings list come back null when they were null before
        // writing.
        amountIntervals = in.createTypedArrayList(AmountInterval.CREATOR);
        additionals = in.createStringArrayList();
        profitabilityInfo = in.readParcelable(ProfitabilityInfo.class.getClassLoader());
    }

    public static final Creator<DepositProductTerm> CREATOR = new Creator<DepositProductTerm>() {
        @Override
        public DepositProductTerm createFromParcel(Parcel in) {
            return new DepositProductTerm(in);
        }

        @Override
        public DepositProductTerm[] newArray(int size) {
            return new DepositProductTerm[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
