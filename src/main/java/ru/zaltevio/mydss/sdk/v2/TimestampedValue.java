/*
 * Pairs a long value with the wall-clock time in milliseconds at construction; the timestamp can
 * be reset later, the value cannot.
 */
package ru.zaltevio.mydss.sdk.v2;

class TimestampedValue {
    private long timestamp;
    private long value;

    public TimestampedValue(long value) {
        this.value = value;
        setTimestamp(System.currentTimeMillis());
    }

    public long getValue() {
        return value;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
