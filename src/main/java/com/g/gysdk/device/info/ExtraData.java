/*
 * Holds the android.os.Build properties of the device as plain fields and renders them either as a
 * text block for logs or as a flat JSONObject. DeviceInfoProvider.createBuildInfo fills the fields
 * from Build constants, and CacheStore nests the JSON form under its "build" key. The class does
 * no checking: each setter stores what it is given, including null. toJson writes strings as they
 * are, turns the two numeric fields into decimal strings, and drops any null field, because
 * JSONObject.put removes a key whose value is null.
 */
package com.g.gysdk.device.info;

import com.g.gysdk.util.Logger;

import org.json.JSONObject;

public class ExtraData {
    private String board;
    private String bootloader;
    private String brand;
    private String cpuAbi2;
    private String cpuAbi;
    private String device;
    private String display;
    private String fingerprint;
    private String hardware;
    private String host;
    private String id;
    private String manufacturer;
    private String model;
    private String product;
    private String serial;
    private String tags;
    /**
     * Build time in milliseconds since the epoch, as Build.TIME gives it. toJson sends it as a
     * string, so 1234567890000 becomes "1234567890000".
     */
    private long time;
    private String type;
    /**
     * DeviceInfoProvider sets this to the literal "unknown" rather than reading it from Build.
     */
    private String unknown;
    private String user;
    /**
     * The v-prefixed fields mirror Build.VERSION members. vSdk is the older string form of the API
     * level and vSdkInt the integer form, so both normally carry the same number, such as "29" and
     * 29.
     */
    private String vCodename;
    private String vIncremental;
    private String vRelease;
    private String vSdk;
    private int vSdkInt;
    /**
     * Null when collected on API 13 or lower, because the provider reads it only above
     * HONEYCOMB_MR2; a null value is left out of toJson.
     */
    private String radioVersion;

    /**
     * The accessors below are plain field reads and writes with no checks; the getters are what
     * toString reads.
     */
    public String getBoard() {
        return board;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public String getBootloader() {
        return bootloader;
    }

    public void setBootloader(String bootloader) {
        this.bootloader = bootloader;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getCpuAbi2() {
        return cpuAbi2;
    }

    public void setCpuAbi2(String cpuAbi2) {
        this.cpuAbi2 = cpuAbi2;
    }

    public String getCpuAbi() {
        return cpuAbi;
    }

    public void setCpuAbi(String cpuAbi) {
        this.cpuAbi = cpuAbi;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    public void setFingerprint(String fingerprint) {
        this.fingerprint = fingerprint;
    }

    public String getHardware() {
        return hardware;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUnknown() {
        return unknown;
    }

    public void setUnknown(String unknown) {
        this.unknown = unknown;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getVCodename() {
        return vCodename;
    }

    public void setVCodename(String vCodename) {
        this.vCodename = vCodename;
    }

    public String getVIncremental() {
        return vIncremental;
    }

    public void setVIncremental(String vIncremental) {
        this.vIncremental = vIncremental;
    }

    public String getVRelease() {
        return vRelease;
    }

    public void setVRelease(String vRelease) {
        this.vRelease = vRelease;
    }

    public String getVSdk() {
        return vSdk;
    }

    public void setVSdk(String vSdk) {
        this.vSdk = vSdk;
    }

    public int getVSdkInt() {
        return vSdkInt;
    }

    public void setVSdkInt(int vSdkInt) {
        this.vSdkInt = vSdkInt;
    }

    public String getRadioVersion() {
        return radioVersion;
    }

    public void setRadioVersion(String radioVersion) {
        this.radioVersion = radioVersion;
    }

    /**
     * Writes one " Build.<name> = value" line per field, each ending in a newline. Null fields
     * print as "null", and the list also includes cpu_abi2 and RadioVersion.
     */
    @Override
    public String toString() {
        final String linefeed = "\n";
        StringBuilder builder = new StringBuilder();
        builder.append(" Build.brand = ").append(getBrand()).append(linefeed);
        builder.append(" Build.board = ").append(getBoard()).append(linefeed);
        builder.append(" Build.bootloader = ").append(getBootloader()).append(linefeed);
        builder.append(" Build.cpu_abi = ").append(getCpuAbi()).append(linefeed);
        builder.append(" Build.cpu_abi2 = ").append(getCpuAbi2()).append(linefeed);
        builder.append(" Build.device = ").append(getDevice()).append(linefeed);
        builder.append(" Build.display = ").append(getDisplay()).append(linefeed);
        builder.append(" Build.fingerprint = ").append(getFingerprint()).append(linefeed);
        builder.append(" Build.hardware = ").append(getHardware()).append(linefeed);
        builder.append(" Build.host = ").append(getHost()).append(linefeed);
        builder.append(" Build.id = ").append(getId()).append(linefeed);
        builder.append(" Build.manufacturer = ").append(getManufacturer()).append(linefeed);
        builder.append(" Build.model = ").append(getModel()).append(linefeed);
        builder.append(" Build.product = ").append(getProduct()).append(linefeed);
        builder.append(" Build.serial = ").append(getSerial()).append(linefeed);
        builder.append(" Build.tags = ").append(getTags()).append(linefeed);
        builder.append(" Build.time = ").append(getTime()).append(linefeed);
        builder.append(" Build.type = ").append(getType()).append(linefeed);
        builder.append(" Build.unknown = ").append(getUnknown()).append(linefeed);
        builder.append(" Build.user = ").append(getUser()).append(linefeed);
        builder.append(" Build.vIncremental = ").append(getVIncremental()).append(linefeed);
        builder.append(" Build.vRelease = ").append(getVRelease()).append(linefeed);
        builder.append(" Build.vSdk = ").append(getVSdk()).append(linefeed);
        builder.append(" Build.vSdkInt = ").append(getVSdkInt()).append(linefeed);
        builder.append(" Build.vCodename = ").append(getVCodename()).append(linefeed);
        builder.append(" Build.RadioVersion = ").append(getRadioVersion()).append(linefeed);

        return builder.toString();
    }


    /**
     * Some key names differ from the field names; for example, cpuAbi goes under "cpu_abi".
     * Renaming a key changes the output format.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("board", board);
            json.put("bootloader", bootloader);
            json.put("brand", brand);
            json.put("cpu_abi", cpuAbi);
            json.put("device", device);
            json.put("display", display);
            json.put("fingerprint", fingerprint);
            json.put("hardware", hardware);
            json.put("id", id);
            json.put("manufacturer", manufacturer);
            json.put("model", model);
            json.put("product", product);
            json.put("radioVersion", radioVersion);
            json.put("serial", serial);
            json.put("tags", tags);
            // time and vSdkInt are the only numeric fields, and they are sent as strings, so 29
            // becomes "29" rather than a JSON number.
            json.put("time", String.valueOf(time));
            json.put("host", host);
            json.put("type", type);
            json.put("unknown", unknown);
            json.put("user", user);
            json.put("vCodename", vCodename);
            json.put("vIncremental", vIncremental);
            json.put("vRelease", vRelease);
            json.put("vSdk", vSdk);
            json.put("vSdkInt", String.valueOf(vSdkInt));


        } catch (Exception e) {
            // Any exception keeps the keys added so far, and the partial object is returned.
            Logger.error(e);
        }
        return json;
    }
}
