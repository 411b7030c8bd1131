/*
 * Holds the details of one certificate as plain text for display: subject and issuer, validity
 * bounds, key material, signature algorithm and X.509 v3 extension values. Every field is a String
 * with a matching getter and setter, so values are kept exactly as given. Nothing is parsed,
 * validated, trimmed or checked for null, and each field stays null until it is set. The class
 * implements neither Parcelable nor Serializable, so an instance cannot be put into an Intent
 * extra or Bundle directly.
 */
package com.galvenix.pingmasternetworktools.models;

public class CertInfo {
    /**
     * Stored independently of publicKey and modulus; nothing here checks that the three describe
     * the same key.
     */
    private String exponent;

    private String issuer;

    private String modulus;

    /**
     * The end of the validity period, kept as text, so any date check would first have to parse
     * it.
     */
    private String notAfter;

    /**
     * The start of the validity period, also text. No ordering against notAfter is enforced.
     */
    private String notBefore;

    private String publicKey;

    private String publicKeyAlgorithm;

    private String serialNumber;

    private String signatureAlgorithm;

    /**
     * Set independently of signatureAlgorithm; nothing here links the two values.
     */
    private String signatureAlgorithmKey;

    private String subject;

    private String version;

    /**
     * Each x509v3 field holds one extension value as a single string, so an extension with several
     * entries has to be joined into one text before its setter is called.
     */
    private String x509v3AuthorityKeyIdentifier;

    private String x509v3BasicConstraints;

    private String x509v3ExtendedKeyUsage;

    private String x509v3KeyUsage;

    private String x509v3SubjectAlternativeName;

    private String x509v3SubjectKeyIdentifier;

    public String getExponent() {
        return this.exponent;
    }

    public String getIssuer() {
        return this.issuer;
    }

    public String getModulus() {
        return this.modulus;
    }

    public String getNotAfter() {
        return this.notAfter;
    }

    public String getNotBefore() {
        return this.notBefore;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public String getPublicKeyAlgorithm() {
        return this.publicKeyAlgorithm;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }

    public String getSignatureAlgorithm() {
        return this.signatureAlgorithm;
    }

    public String getSignatureAlgorithmKey() {
        return this.signatureAlgorithmKey;
    }

    public String getSubject() {
        return this.subject;
    }

    public String getVersion() {
        return this.version;
    }

    public String getX509v3AuthorityKeyIdentifier() {
        return this.x509v3AuthorityKeyIdentifier;
    }

    public String getX509v3BasicConstraints() {
        return this.x509v3BasicConstraints;
    }

    public String getX509v3ExtendedKeyUsage() {
        return this.x509v3ExtendedKeyUsage;
    }

    public String getX509v3KeyUsage() {
        return this.x509v3KeyUsage;
    }

    public String getX509v3SubjectAlternativeName() {
        return this.x509v3SubjectAlternativeName;
    }

    public String getX509v3SubjectKeyIdentifier() {
        return this.x509v3SubjectKeyIdentifier;
    }

    public void setExponent(String exponent) {
        this.exponent = exponent;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setModulus(String modulus) {
        this.modulus = modulus;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPublicKeyAlgorithm(String publicKeyAlgorithm) {
        this.publicKeyAlgorithm = publicKeyAlgorithm;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setSignatureAlgorithm(String signatureAlgorithm) {
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public void setSignatureAlgorithmKey(String signatureAlgorithmKey) {
        this.signatureAlgorithmKey = signatureAlgorithmKey;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setX509v3AuthorityKeyIdentifier(String x509v3AuthorityKeyIdentifier) {
        this.x509v3AuthorityKeyIdentifier = x509v3AuthorityKeyIdentifier;
    }

    public void setX509v3BasicConstraints(String x509v3BasicConstraints) {
        this.x509v3BasicConstraints = x509v3BasicConstraints;
    }

    public void setX509v3ExtendedKeyUsage(String x509v3ExtendedKeyUsage) {
        this.x509v3ExtendedKeyUsage = x509v3ExtendedKeyUsage;
    }

    public void setX509v3KeyUsage(String x509v3KeyUsage) {
        this.x509v3KeyUsage = x509v3KeyUsage;
    }

    public void setX509v3SubjectAlternativeName(String x509v3SubjectAlternativeName) {
        this.x509v3SubjectAlternativeName = x509v3SubjectAlternativeName;
    }

    public void setX509v3SubjectKeyIdentifier(String x509v3SubjectKeyIdentifier) {
        this.x509v3SubjectKeyIdentifier = x509v3SubjectKeyIdentifier;
    }
}
