import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

/**
 * Sign HTTP requests using OAuth
 */
public final class OAuthSigner 
{
    private static OAuthSigner instance = null;

    /**
     * Construct an OAuthSigner
     */
    private OAuthSigner() 
    {
    }

    /**
     * Returns the singleton instance 
     * @return the singleton instance of OAuthSigner
     */
    public static OAuthSigner getInstance() 
    {
        // The lazy creation is not synchronized.
        if (instance == null) {
            instance = new OAuthSigner();
        }
        return instance;
    }
    
    /**
     * Add oauth token information and sign a request with the specified token
     * @param headers Hashtable the headers to be set
     * @param token AuthToken the token object containing the oauth_token and oauth_token_secret
     * @param method this is either GET or POST
     * @param url this is the URL of the resource
     */
    public final void authorize(
        final Hashtable headers, final AuthToken token, final String method, final String url) 
    {
    	// The timestamp comes from ClockSync.serverTime and is used both in the nonce seed and
    	// as oauth_timestamp.
    	final long timestamp = ClockSync.getInstance().serverTime;
        final Random r = new SecureRandom();
        // The random value plus the timestamp seeds the nonce generator. Math.abs of
        // Long.MIN_VALUE stays negative. The radix is passed straight to Long.toString, which
        // falls back to radix 10 when it is outside the supported range.
        String tmp = Long.toString(Math.abs(r.nextLong()) +  timestamp, 60000);      
        final NonceGenerator g = new NonceGenerator();
        g.update(tmp.getBytes());

        final Hashtable sigVals = new Hashtable();
        sigVals.put("oauth_consumer_key", "YOUR_CONSUMER_KEY");
        sigVals.put("oauth_timestamp", String.valueOf(timestamp));
        sigVals.put("oauth_nonce", g.getNonce());
        sigVals.put("oauth_version", "1.0");
        sigVals.put("oauth_signature_method", "HMAC-SHA1");
        // Without a token, only the consumer parameters are sent and signed.
        if (token!=null)
        {
            sigVals.put("oauth_token", token.token);
        }

        // Step 1.  Put the args into a String 
		final Enumeration keys = UrlUtil.sortedUnique(sigVals.keys());
        String authorization = "";
        String key;
		while (keys.hasMoreElements()) {
		    key=(String)keys.nextElement();
			if (authorization.length()>0) {
				authorization = new StringBuffer(String.valueOf(authorization)).append(",").append(key)
				.append("=\"").append(sigVals.get(key)).append("\"").toString();
		    	continue;
			}
			authorization = new StringBuffer(String.valueOf(authorization)).append(key).append("=\"")
			.append(sigVals.get(key)).append("\"").toString();
		}

        // Step 2. Add the query string parameters and sign them
		final Hashtable query = parseQuery(url);
        Enumeration k = query.keys();
        while (k.hasMoreElements()) {
            key=(String)k.nextElement();
            sigVals.put(key,(String)query.get(key));
        }
        // The signature base is the method, the encoded URL without its query, and the encoded,
        // sorted, &-joined parameters.
        k = UrlUtil.sortedUnique(sigVals.keys());
        String argh = "";
        String param;
        while (k.hasMoreElements()) {
            param=(String)k.nextElement();
            if (argh.length()>0)  {
                argh = new StringBuffer(String.valueOf(argh)).append("&").append(param)
                .append("=").append(sigVals.get(param)).toString();
                continue;
            }
            argh = new StringBuffer(String.valueOf(argh)).append(param).append("=").append(sigVals.get(param)).toString();
        }
        // The parameter values go in as found in the URL, without being encoded again.
        final String sig_base_string = 
			method + "&" + UrlUtil.urlEncode(getBaseUrl(url)) + "&"
			+ UrlUtil.urlEncode(argh);
        final String sig = computeSignature(sig_base_string, token);
        // Step 3. Use the signature in the base string as the value for 
        // oauth_signature in the Authorization header argument.       
        authorization = authorization + ",oauth_signature=\"" + UrlUtil.urlEncode(sig) + "\"";
        headers.put("Authorization", "OAuth " + authorization);
    }
    /**
     * Add oauth token information and sign a request with the specified token and PIN
     * @param headers Hashtable the headers to be set
     * @param token AuthToken the token object containing the oauth_token and oauth_token_secret
     * @param method this is either GET or POST
     * @param url this is the URL of the resource 
	 * @param pin The PIN required to acquire an access token
      */
   public final void authorizeWithVerifier(
        final Hashtable headers, final AuthToken token, final String method, final String url,final String pin) 
   {
        final long timestamp = ClockSync.getInstance().serverTime;
        final Random r = new SecureRandom();
        String tmp = Long.toString(Math.abs(r.nextLong()) +  timestamp, 60000);      
        final NonceGenerator g = new NonceGenerator();
        g.update(tmp.getBytes());

        final Hashtable sigVals = new Hashtable();
        sigVals.put("oauth_consumer_key", "YOUR_CONSUMER_KEY");
        sigVals.put("oauth_timestamp", String.valueOf(timestamp));
        sigVals.put("oauth_nonce", g.getNonce());
        sigVals.put("oauth_version", "1.0");
        if (token!=null)
        {
		  sigVals.put("oauth_token", token.token);
        }
        sigVals.put("oauth_signature_method", "HMAC-SHA1");
        // The PIN is both signed and sent as oauth_verifier.
        sigVals.put("oauth_verifier", pin);

        // Step 1.  Put the args into a String 
        Enumeration k = UrlUtil.sortedUnique(sigVals.keys());
        String argh = "";
		String param;
        while (k.hasMoreElements()) {
            param=(String)k.nextElement();
            if (argh.length()>0) 
            {
                argh = new StringBuffer(String.valueOf(argh)).append("&").append(param)
                .append("=").append(sigVals.get(param)).toString();
            	continue;
            }
			argh =new StringBuffer(String.valueOf(argh))
			.append(param).append("=").append(sigVals.get(param)).toString();
        }
        // Step 2.  Put the REST args into a String and use this as the signature base string       
        final String sig_base_string = 
            new StringBuffer(String.valueOf(method)).append("&")
            .append(UrlUtil.urlEncode(url)).append("&")
            .append(UrlUtil.urlEncode(argh)).toString();
        final String sig = 
             UrlUtil.urlEncode(computeSignature(sig_base_string, token));
        // Step 3. Use the signature in the base string as the value for 
        // oauth_signature in the Authorization header argument.
        sigVals.put("oauth_signature", sig);
        k = UrlUtil.sortedUnique(sigVals.keys());
        argh = "";
		String key;
        while (k.hasMoreElements()) {
            key=(String)k.nextElement();
            if (argh.length()>0) 
            {
                argh = new StringBuffer(String.valueOf(argh)).append(",").append(key).append("=\"")
                .append(sigVals.get(key)).append("\"").toString();
            	continue;
            }
			argh = new StringBuffer(String.valueOf(argh))
			.append(key).append("=\"").append(sigVals.get(key)).append("\"").toString();
        }
        headers.put("Authorization", new StringBuffer("OAuth ").append(argh).toString());
    }
   /**
    * Compute the HMAC-SHA1 signature of a signature base string, keyed with
    * the consumer secret and the token secret.
    * @param base_string String this is the normalized string containing
    * all the parameters that needs to be signed.
    * @param token AuthToken the token whose secret is part of the key, or null.
    * @return sig String the Base64 encoded signature, or an empty string
    * if signing failed.
    */
    private static String computeSignature(final String base_string,
    final AuthToken token) 
    {
        // If any step fails, the empty string is returned and still used as the signature.
        String sig = "";
        final HMAC signer = new HMAC(new Sha1Digest());
        try 
        {        	
        	String key;
			if (token==null)
			{
				// The key is the encoded consumer secret plus "&", followed by the encoded token
				// secret when there is a token.
				key =
				new StringBuffer(String.valueOf(UrlUtil.urlEncode("YOUR_CONSUMER_SECRET")))
				.append("&").toString();
          	}
			else
			{
          		key =
          		new StringBuffer(String.valueOf(UrlUtil.urlEncode("YOUR_CONSUMER_SECRET")))
          		.append("&").append(UrlUtil.urlEncode(token.secret)).toString();           
			}
			signer.init(new ByteArrayHolder(key.getBytes("UTF-8")));
            final byte[] bytes = base_string.getBytes("UTF-8");
            signer.update(bytes,0,bytes.length);
            final byte[] macBytes = new byte[signer.getMacSize()];
            signer.doFinal(macBytes, 0);
            // The MAC bytes are Base64-encoded as they are.
            sig = Base64.encode(macBytes);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return sig;
    }
    /**
     * Given a URL with a query string, truncate the query string and
     * return the first part of the URL
     * @param url String the URL that you truncate
     * @return the base portion of the URL
     */
    public static String getBaseUrl(final String url) 
    {
        String baseUrl = url;
        final int qmark = url.indexOf("?");
        // A "?" at index 0 is not treated as a query separator. The same rule applies in
        // parseQuery and getQueryString.
        if (qmark > 0) 
        {
            baseUrl = url.substring(0,qmark);
        }
        return baseUrl;
    }
    /**
	 * Given a URL, parse the URL and return a hashtable containing the
	 * URL key value pairs 
	 * @param url the URL that you wish to parse
	 * @return a hashtable containing the URL parameters or an empty table 
	 * if the URL contains no parameters
	 */
    private static Hashtable parseQuery(final String url) 
    {
        String qstring = "";
        final Hashtable table = new Hashtable();
        final int qmark = url.indexOf("?");
        if (qmark > 0) 
        {
            qstring = url.substring(qmark+1);
        }
        else
        {
        	return table;
        }         
        String key;
        String encstring;
        String value;
        int ampersand;
        int markpos = -1;
        do 
        {
            // Each pass reads key=value up to the next "&". A pair with no "=" throws
            // StringIndexOutOfBoundsException. A repeated key keeps the last value.
            final int equals = qstring.indexOf("=", markpos+1);
            key = qstring.substring(markpos+1,equals);
            markpos = equals;
            ampersand = qstring.indexOf("&",markpos+1);
            if (ampersand == -1)
            {
            	ampersand = qstring.length();
            }
            encstring = qstring.substring(markpos+1,ampersand);
            markpos = ampersand;
            table.put(key, encstring);
        } while(markpos<qstring.length());
        return table;
    }
	/**
	 * Given a URL, get the query string portion
	 * @param url URL to parse
	 * @return query string portion of the URL or an empty string
	 * if no query string exists
	 */
   public static String getQueryString(final String url) 
   {
        String qstring = "";
        final int qmark = url.indexOf("?");
        if (qmark > 0) 
        {
            qstring = url.substring(qmark+1);
        }
        return qstring;
   }
}
