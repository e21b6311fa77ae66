/*
 * Maps protocol names to the two supported HTTP versions.
 */
package storage.model;

public enum HttpProtocol {
    HTTP1_1("http1.1"),
    HTTP2_0("http2.0");

    public String protocolName;

    HttpProtocol(String protocolName){
        this.protocolName = protocolName;
    }

    public static HttpProtocol fromProtocolName(String protocolName) {
        HttpProtocol[] protocols = values();
        int count = protocols.length;

        // The match is exact and case-sensitive; an unknown or null name falls back to HTTP1_1,
        // e.g. "HTTP2.0" gives HTTP1_1.
        for(int index = 0; index < count; ++index) {
            HttpProtocol protocol = protocols[index];
            if(protocol.protocolName.equals(protocolName)) {
                return protocol;
            }
        }

        return HTTP1_1;
    }

    public String getProtocolName() {
        return this.protocolName;
    }
}
