/*
 * Gson-mapped shape of an IP lookup response. The top-level object carries the address and its
 * type, plus nested carrier, connection, currency and location objects, and Location in turn nests
 * continent, country and region. Each @SerializedName fixes the JSON key, so Java field names can
 * be renamed freely while the keys must keep matching the payload. Gson fills private fields
 * directly, which is why most classes have getters only. Absent keys leave object fields null and
 * primitive fields at zero or false.
 */
package com.galvenix.pingmasternetworktools.models.geoapi;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class IPReg {

    @SerializedName("carrier")
    private Carrier carrier;
    @SerializedName("connection")
    private Connection connection;
    @SerializedName("currency")
    private Currency currency;
    /**
     * Typed Object, so Gson stores whatever the JSON holds: null, a String for text, a Double for
     * a number, or a map for a nested object. Callers must check the runtime type before using it.
     */
    @SerializedName("hostname")
    private Object hostname;
    @SerializedName("ip")
    private String ip;
    @SerializedName("location")
    private Location location;
    /**
     * Kept as raw text; this class enforces no set of allowed values.
     */
    @SerializedName("type")
    private String type;

    public Carrier getCarrier() {
        return carrier;
    }

    public Connection getConnection() {
        return connection;
    }

    public Currency getCurrency() {
        return currency;
    }

    public Object getHostname() {
        return hostname;
    }

    public String getIp() {
        return ip;
    }

    public Location getLocation() {
        return location;
    }

    public String getType() {
        return type;
    }

    /**
     * The only nested type here with setters, so its code and name can also be changed after
     * parsing.
     */
    public static class Currency {

        @SerializedName("code")
        private String code;
        @SerializedName("name")
        private String name;

        public Currency() {
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    public static class Carrier {

        @SerializedName("mcc")
        private String mcc;
        @SerializedName("mnc")
        private String mnc;
        @SerializedName("name")
        private String name;

        public String getMcc() {
            return mcc;
        }

        public String getMnc() {
            return mnc;
        }

        public String getName() {
            return name;
        }
    }

    public static class Connection {

        /**
         * An absent asn reads as 0, which cannot be told apart from a literal 0. A JSON number
         * outside int range makes Gson fail the whole parse rather than wrap.
         */
        @SerializedName("asn")
        private int asn;
        @SerializedName("domain")
        private String domain;
        @SerializedName("organization")
        private String organization;
        @SerializedName("route")
        private String route;
        @SerializedName("type")
        private String type;

        public Connection() {
        }

        public int getAsn() {
            return asn;
        }

        public String getDomain() {
            return domain;
        }

        public String getOrganization() {
            return organization;
        }

        public String getRoute() {
            return route;
        }

        public String getType() {
            return type;
        }
    }

    public static class Location {

        @SerializedName("city")
        private String city;
        /**
         * The qualified names point at Location's own nested Continent and Country classes.
         */
        @SerializedName("continent")
        private IPReg.Location.Continent continent;
        @SerializedName("country")
        private IPReg.Location.Country country;
        /**
         * These primitives default to false and 0.0 when the keys are missing, so a 0,0 position
         * may mean absent data rather than a real point.
         */
        @SerializedName("in_eu")
        private boolean inEu;
        @SerializedName("latitude")
        private double latitude;
        @SerializedName("longitude")
        private double longitude;
        @SerializedName("postal")
        private String postal;
        @SerializedName("region")
        private Region region;

        public Location() {
        }

        public String getCity() {
            return city;
        }

        public IPReg.Location.Continent getContinent() {
            return continent;
        }

        public IPReg.Location.Country getCountry() {
            return country;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public String getPostal() {
            return postal;
        }

        public Region getRegion() {
            return region;
        }

        public boolean isInEu() {
            return inEu;
        }

        public static class Continent {

            @SerializedName("code")
            private String code;
            @SerializedName("name")
            private String name;

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }
        }

        public static class Country {

            /**
             * area and population are ints, so a figure above Integer.MAX_VALUE fails the parse
             * instead of wrapping.
             */
            @SerializedName("area")
            private int area;
            /**
             * Null rather than empty when the key is absent, so check before iterating.
             */
            @SerializedName("borders")
            private List<String> borders;
            @SerializedName("calling_code")
            private String callingCode;
            @SerializedName("capital")
            private String capital;
            @SerializedName("code")
            private String code;
            @SerializedName("name")
            private String name;
            @SerializedName("population")
            private int population;
            /**
             * Taken as sent; it is not computed from population and area.
             */
            @SerializedName("population_density")
            private double populationDensity;
            @SerializedName("tld")
            private String tld;

            public int getPopulation() {
                return population;
            }

            public int getArea() {
                return area;
            }

            public List<String> getBorders() {
                return borders;
            }

            public String getCallingCode() {
                return callingCode;
            }

            public String getCapital() {
                return capital;
            }

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }

            public double getPopulationDensity() {
                return populationDensity;
            }

            public String getTld() {
                return tld;
            }
        }

        public static class Region {

            @SerializedName("code")
            private String code;
            @SerializedName("name")
            private String name;

            public Region() {
            }

            public String getCode() {
                return code;
            }

            public String getName() {
                return name;
            }
        }
    }
}
