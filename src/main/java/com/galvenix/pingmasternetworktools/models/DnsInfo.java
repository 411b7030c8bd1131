/*
 * Mutable row for DNS lookup results. It holds fields for many record kinds side by side (machine
 * info, mail, SOA, CAA, digests, keys, location and more), and a given row fills only those its
 * record uses. type marks the row as a record, header, footer or header error. Static fields hold
 * the lookup target and two counters shared by all rows, and reset() clears them between lookups.
 * compareTo sorts MX rows by priority and everything else by description.
 */
package com.galvenix.pingmasternetworktools.models;

import org.xbill.DNS.Type;

public class DnsInfo implements Comparable<DnsInfo> {
    /**
     * Values stored in type. Only this field, not the class, tells a header or footer row apart
     * from a record row.
     */
    public final static int TYPE_RECORD=0;
    public final static int TYPE_HEADER_RECORD=1;
    public final static int TYPE_FOOTER_RECORD=2;
    public final static int TYPE_HEADER_RECORD_ERROR=3;

    /**
     * Static, so one value is shared by every instance and every caller until reset() or a setter
     * changes it.
     */
    private static String enteredIpOrHost="";
    private static String ipAddress="";

    private int type;
    private int errorType;

    /**
     * Initialized to "" so the getters return an empty string rather than null until a setter
     * runs. description must stay non-null for compareTo.
     */
    private String title="";
    private String description="";

    /**
     * recordTypes is a free-form string, separate from dnsRecordType; nothing here parses it.
     */
    private String recordTypes;

    //Machine info
    private String cpu;
    private String os;

    private String mailBox;
    private String mailAgent;

    /**
     * Unset int fields read as 0, and String fields without an initializer read as null, which
     * callers formatting a row must allow for.
     */
    private int order;
    private int port;
    private String regExp;
    private int algorithm;
    private String hostAddress;
    private int weight;

    private int protocol;
    private String host="";
    private String flags;
    private String value;

    private int certType;
    private String fingerPrint;
    private int subtype;

    //Start of Authority(SOA)
    private String admin="";
    /**
     * SOA serial and timing values are strings defaulting to "", so an unset SOA row shows blanks
     * rather than null.
     */
    private String serial="";
    private String refresh="";
    private String retry="";
    private String minimum="";
    private String expire="";

    private String cert;

    //CAA
    private String tag;

    /**
     * Read by compareTo when the compared row is an MX record.
     */
    private int priority;
    private String service;

    private int digestType;
    private int digestID;
    private String digest;

    private int keyTag;
    private String key;

    //general
    private int dnsRecordTypeValue;
    private String dnsRecordType="";
    /**
     * rawString holds whatever full-record text a caller supplies; it is independent of the parsed
     * fields.
     */
    private String rawString;

    private String alias;
    private String nextDomainName;
    private int footprint;

    /**
     * Location parts are kept as text exactly as set, not parsed into degrees or metres.
     */
    private String altitude;
    private String latitude;
    private String longitude;
    private String hPrecision;
    private String vPrecision;
    private String size;

    /**
     * TTL is kept as text; no arithmetic is done on it here.
     */
    private String ttl;

    /**
     * Counters shared by all instances. They grow through the increment methods, jump via the
     * setters, and return to 0 in reset().
     */
    private static int queriesProcessed=0;
    private static int recordReceived=0;

    /**
     * The static getters read the shared lookup state. They never return null unless a setter
     * stored null.
     */
    public static String getEnteredIpOrHost() {
        return enteredIpOrHost;
    }

    public static String getIpAddress() {
        return ipAddress;
    }

    public static int getQueriesProcessed() {
        return queriesProcessed;
    }

    public static int getRecordReceived() {
        return recordReceived;
    }

    public static void incrementQueriesProcessed(){
        queriesProcessed++;
    }

    public static void incrementRecordReceived(){
        recordReceived++;
    }

    /**
     * Zeroes both counters and clears both target strings back to "".
     */
    public static void reset() {
        queriesProcessed = 0;
        ipAddress = "";
        recordReceived = 0;
        enteredIpOrHost="";
    }

    public static void setEnteredIpOrHost(String enteredIpOrHost) {
        DnsInfo.enteredIpOrHost = enteredIpOrHost;
    }

    public static void setIpAddress(String ipAddress) {
        DnsInfo.ipAddress = ipAddress;
    }

    /**
     * Overwrites the counter directly, bypassing incrementQueriesProcessed.
     */
    public static void setQueriesProcessed(int queriesProcessed) {
        DnsInfo.queriesProcessed = queriesProcessed;
    }

    public static void setRecordReceived(int recordReceived) {
        DnsInfo.recordReceived = recordReceived;
    }

    public String getAdmin() {
        return admin;
    }

    public int getAlgorithm() {
        return algorithm;
    }

    public String getAlias() {
        return alias;
    }

    public String getAltitude() {
        return altitude;
    }

    public String getCert() {
        return cert;
    }

    public int getCertType() {
        return certType;
    }

    public String getCpu() {
        return cpu;
    }

    public String getDescription() {
        return description;
    }

    public String getDigest() {
        return digest;
    }

    public int getDigestID() {
        return digestID;
    }

    public int getDigestType() {
        return digestType;
    }

    public String getDnsRecordType() {
        return dnsRecordType;
    }

    public int getDnsRecordTypeValue() {
        return dnsRecordTypeValue;
    }

    public int getErrorType() {
        return errorType;
    }

    public String getExpire() {
        return expire;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getFlags() {
        return flags;
    }

    public int getFootprint() {
        return footprint;
    }

    public String getHost() {
        return host;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public String getKey() {
        return key;
    }

    public int getKeyTag() {
        return keyTag;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getMailAgent() {
        return mailAgent;
    }

    public String getMailBox() {
        return mailBox;
    }

    public String getMinimum() {
        return minimum;
    }

    public String getNextDomainName() {
        return nextDomainName;
    }

    public int getOrder() {
        return order;
    }

    public String getOs() {
        return os;
    }

    public int getPort() {
        return port;
    }

    public int getPriority() {
        return priority;
    }

    public int getProtocol() {
        return protocol;
    }

    public String getRawString() {
        return rawString;
    }

    public String getRecordTypes() {
        return recordTypes;
    }

    public String getRefresh() {
        return refresh;
    }

    public String getRegExp() {
        return regExp;
    }

    public String getRetry() {
        return retry;
    }

    public String getSerial() {
        return serial;
    }

    public String getService() {
        return service;
    }

    public String getSize() {
        return size;
    }

    public int getSubtype() {
        return subtype;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public String getTtl() {
        return ttl;
    }

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getWeight() {
        return weight;
    }

    public String gethPrecision() {
        return hPrecision;
    }

    public String getvPrecision() {
        return vPrecision;
    }

    public void setAdmin(String admin) {
        this.admin = admin;
    }

    public void setAlgorithm(int algorithm) {
        this.algorithm = algorithm;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public void setCertType(int certType) {
        this.certType = certType;
    }

    public void setCpu(String cpu) {
        this.cpu = cpu;
    }

    /**
     * A null description makes compareTo throw NullPointerException whenever either row's
     * description is null and neither row is MX.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setDigestID(int digestID) {
        this.digestID = digestID;
    }

    public void setDigestType(int digestType) {
        this.digestType = digestType;
    }

    public void setDnsRecordType(String dnsRecordType) {
        this.dnsRecordType = dnsRecordType;
    }

    public void setDnsRecordTypeValue(int dnsRecordTypeValue) {
        this.dnsRecordTypeValue = dnsRecordTypeValue;
    }

    public void setErrorType(int errorType) {
        this.errorType = errorType;
    }

    public void setExpire(String expire) {
        this.expire = expire;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public void setFlags(String flags) {
        this.flags = flags;
    }

    public void setFootprint(int footprint) {
        this.footprint = footprint;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setKeyTag(int keyTag) {
        this.keyTag = keyTag;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setMailAgent(String mailAgent) {
        this.mailAgent = mailAgent;
    }

    public void setMailBox(String mailBox) {
        this.mailBox = mailBox;
    }

    public void setMinimum(String minimum) {
        this.minimum = minimum;
    }

    public void setNextDomainName(String nextDomainName) {
        this.nextDomainName = nextDomainName;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public void setRawString(String rawString) {
        this.rawString = rawString;
    }

    public void setRecordTypes(String recordTypes) {
        this.recordTypes = recordTypes;
    }

    public void setRefresh(String refresh) {
        this.refresh = refresh;
    }

    public void setRegExp(String regExp) {
        this.regExp = regExp;
    }

    public void setRetry(String retry) {
        this.retry = retry;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSubtype(int subtype) {
        this.subtype = subtype;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void sethPrecision(String hPrecision) {
        this.hPrecision = hPrecision;
    }

    public void setvPrecision(String vPrecision) {
        this.vPrecision = vPrecision;
    }

    /**
     * Chooses its rule from both rows' dnsRecordType. If both are "MX", ignoring case, rows are
     * ordered by priority; if only one is MX, the MX row sorts first; otherwise they are ordered
     * by description in String's natural, case-sensitive order.
     */
    @Override
    public int compareTo(DnsInfo anotherObject) {
        // Type.string(Type.MX) yields the mnemonic "MX" from dnsjava. The match ignores case, so
        // "mx" also matches.
        boolean thisMx=Type.string(Type.MX).equalsIgnoreCase(this.dnsRecordType);
        boolean otherMx=Type.string(Type.MX).equalsIgnoreCase(anotherObject.dnsRecordType);
        if(thisMx!=otherMx){
            return thisMx ? -1 : 1;
        }else if(thisMx){
            // Ascending priority: 10 versus 20 gives -10, so the priority-10 row sorts first.
            return this.priority-anotherObject.getPriority();
        }else{
            // Example: "alpha" versus "beta" is negative. Uppercase letters sort before lowercase,
            // so "Zeta" precedes "alpha".
            return this.description.compareTo(anotherObject.getDescription());
        }
    }
}
