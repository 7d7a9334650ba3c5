/*
 * WMS stand-in (test/run-time only): one operation. It gets the request and the store and gives
 * back the reply: the inner XML document for SOAP, the JSON text for JSON.
 */
package wmsstub;

public interface Op {
	String handle(Req req, Store store) throws Exception;
}
