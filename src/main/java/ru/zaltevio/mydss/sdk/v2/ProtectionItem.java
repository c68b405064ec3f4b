/*
 * Serializable record of a name, a salt and a size, converted to and from JSON with the salt
 * hex-encoded by BinaryCodec. fromJson fills an item made by the no-argument constructor. A
 * missing name gives null and a missing size gives 0. toString leaves the salt out.
 */
package ru.zaltevio.mydss.sdk.v2;

import java.io.Serializable;

import org.json.JSONObject;

class ProtectionItem implements Serializable {

    private String name;
    /**
     * Stored and returned by reference, so changes to the array returned by getSalt change the
     * item.
     */
    private byte[] salt;
    private int size;

    protected ProtectionItem(String name, byte[] salt, int size) {
        this.name = name;
        this.salt = salt;
        this.size = size;
    }

    protected void setName(String name) {
        this.name = name;
    }

    protected String getName() {
        return name;
    }

    protected byte[] getSalt() {
        return salt;
    }

    protected int getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "ProtectionItem{" +
                "name='" + name + '\'' +
                ", size=" + size +
                '}';
    }

    protected void setSalt(byte[] salt) {
        this.salt = salt;
    }

    protected void setSize(int size) {
        this.size = size;
    }

    protected void fromJson(JSONObject jsonObject)
    {
        setSalt(BinaryCodec.fromHex(Utilities.getStringOrNull(jsonObject, "salt")));
        setName(Utilities.getStringOrNull(jsonObject, "name"));
        setSize(Utilities.getIntOrZero(jsonObject, "size"));
    }

    protected ProtectionItem() {
    }

    /**
     * If a put fails, the error is logged and the object is returned with only the keys added
     * before the failure.
     */
    protected JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("salt", BinaryCodec.toHex(salt));
            jsonObject.put("name", name);
            jsonObject.put("size", size);
        } catch (Exception e) {
            Logger2.logErrorWithThrowable("ProtectionItem", "Caught exception while getting JSON", e);
        }

        return jsonObject;
    }
}
