/*
 * Collects request parameters as plain strings plus nested structures, and renders them as a
 * form-encoded body or a log string. String pairs live in params, while nestedParams holds maps,
 * lists, arrays and sets that flatten expands into bracketed names such as user[name] or tags[0].
 * encode and getParamsList use only params and the flattened nestedParams. toString also lists
 * streams and files, as STREAM and FILE placeholders. All maps are ConcurrentHashMaps, so output
 * order is not insertion order.
 */
package io.selrera.poiclib;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

class RequestParams implements Serializable {

    private final static ByteUtils.Logger LOG = ByteUtils.Logger.forClass(RequestParams.class);

    protected final ConcurrentHashMap<String, String> params;
    protected final ConcurrentHashMap<String, Object> streams;
    protected final ConcurrentHashMap<String, Object> files;
    protected final ConcurrentHashMap<String, Object> nestedParams;

    protected String charset;

    /**
     * Constructs a new empty {@code RequestParams} instance.
     */
    public RequestParams() {
        // The cast selects the Map constructor; a null source leaves every map empty and the
        // charset at UTF-8.
        this((Map<String, String>) null);
    }

    /**
     * Constructs a new RequestParams instance containing the key/value string params from the
     * specified map.
     *
     * @param source the source key/value string map to add.
     */
    public RequestParams(Map<String, String> source) {
        params = new ConcurrentHashMap<String, String>();
        streams = new ConcurrentHashMap<String, Object>();
        files = new ConcurrentHashMap<String, Object>();
        nestedParams = new ConcurrentHashMap<String, Object>();
        charset = "UTF-8";

        if (source != null) {
            for (Map.Entry<String, String> entry : source.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds a key/value string pair to the request.
     *
     * @param key   the key name for the new param.
     * @param value the value string for the new param.
     */
    public void put(String key, String value) {
        // Null keys and values are dropped silently, since ConcurrentHashMap rejects both. A
        // repeated key replaces the earlier value.
        if (key != null && value != null) {
            params.put(key, value);
        }
    }

    /**
     * Returns all parameters as key=value pairs joined by '&'.
     */
    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each of the four loops checks the builder length first, so & only separates entries
            // and never leads.
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append(entry.getValue());
        }

        for (Map.Entry<String, Object> entry : streams.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("STREAM");
        }

        for (Map.Entry<String, Object> entry : files.entrySet()) {
            if (result.length() > 0)
                result.append("&");

            result.append(entry.getKey());
            result.append("=");
            result.append("FILE");
        }

        // Nested values appear under their flattened names; for example, {a: {b: 1}} gives a[b]=1.
        for (BasicNameValuePair kv: flatten(null, nestedParams)) {
            if (result.length() > 0)
                result.append("&");

            result.append(kv.getName());
            result.append("=");
            result.append(kv.getValue());
        }
        return result.toString();
    }

    protected List<BasicNameValuePair> getParamsList() {
        // String params come first, then the flattened nested params, each in its own map's order.
        List<BasicNameValuePair> lparams = new LinkedList<BasicNameValuePair>();
        for (ConcurrentHashMap.Entry<String, String> entry : params.entrySet()) {
            lparams.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        lparams.addAll(flatten(null, nestedParams));
        return lparams;
    }

    @SuppressWarnings("unchecked")
    private List<BasicNameValuePair> flatten(String basePrefix, Object item) {
        List<BasicNameValuePair> rvalue = new LinkedList<BasicNameValuePair>();

        if (item instanceof Map) {
            ArrayList<?> keys = new ArrayList<Object>(((Map<?, ?>) item).keySet());

            // Sorting the copied keys makes map members come out ordered; keys b and a yield a
            // before b.
            if (keys.size() > 0 && keys.get(0) instanceof Comparable) {
                Collections.sort((List) keys);
            }

            Map<?, ?> nested = (Map<?, ?>) item;
            for (Object key : keys) {
                // Only String keys with non-null values produce output.
                if (key instanceof String) {
                    Object value = nested.get(key);
                    if (value != null) {
                        // A top-level key becomes the name itself, and deeper keys are appended in
                        // brackets: prefix user with key name gives user[name].
                        rvalue.addAll(
                            flatten((basePrefix == null ? (String) key : String.format("%s[%s]", basePrefix, key)), value)
                        );
                    }
                }
            }
        } else if (item instanceof List) {
            List<?> nested = (List<?>) item;
            int listSize = nested.size();
            // List elements get their index in brackets; tags holding [x, y] yields tags[0]=x and
            // tags[1]=y.
            for (int nestedIndex = 0; nestedIndex < listSize; nestedIndex += 1) {
                rvalue.addAll(
                    flatten(String.format("%s[%d]", basePrefix, nestedIndex), nested.get(nestedIndex))
                );
            }
        } else if (item instanceof Object[]) {
            Object[] nested = (Object[]) item;
            int nestedSize = nested.length;
            for (int nestedIndex = 0; nestedIndex < nestedSize; nestedIndex += 1) {
                rvalue.addAll(
                    flatten(String.format("%s[%d]", basePrefix, nestedIndex), nested[nestedIndex])
                );
            }
        } else if (item instanceof Set) {
            // Set elements share one name with no index, so tags holding {x, y} yields tags=x and
            // tags=y.
            Set<?> nested = (Set<?>) item;
            for (Object subItem : nested) {
                rvalue.addAll(flatten(basePrefix, subItem));
            }
        } else {
            // Any other value is a leaf whose toString becomes the value.
            rvalue.add(new BasicNameValuePair(basePrefix, item.toString()));
        }

        return rvalue;
    }

    protected String encode() {
        // URL-encodes names and values with charset and joins them with &, so b[c]=2 becomes
        // b%5Bc%5D=2.
        return URLEncodedUtils.format(getParamsList(), charset);
    }
}
