/*
 * Builds and sends one HTTP request through a Jersey JAX-RS client. Chained setters collect the
 * URL and path, query parameters, headers, cookies, media type, authentication, timeouts and TLS
 * settings first. Each verb method checks the single-use flag and calls initClient, which uses
 * initBuilder for the TLS setup, wires everything into the shared mBuilder, then sends the
 * request. Processing failures go through handleProcessingException, which always rethrows, and
 * the wrapped response can be checked by validateResponse against its status and the override
 * codes. A static block lets HttpURLConnection accept PATCH on Java 6 to 8, and static helpers
 * build multipart form entities.
 */
package jaltenix.ff.common.core.rest;

import jaltenix.ff.common.core.exceptions.FlexCheckedException;
import jaltenix.ff.common.core.exceptions.FlexRestException;
import jaltenix.ff.common.core.exceptions.FlexRuntimeException;
import jaltenix.ff.common.core.logging.FlexLogger;
import jaltenix.ff.common.core.utils.FlexCommonUtils;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.Entity;
import javax.ws.rs.client.Invocation;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.Feature;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.client.ClientConfig;
import org.glassfish.jersey.client.ClientProperties;
import org.glassfish.jersey.client.HttpUrlConnectorProvider;
import org.glassfish.jersey.client.authentication.HttpAuthenticationFeature;
import org.glassfish.jersey.client.filter.EncodingFilter;
import org.glassfish.jersey.client.oauth2.OAuth2ClientSupport;
import org.glassfish.jersey.filter.LoggingFilter;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.MultiPartFeature;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;
import org.glassfish.jersey.media.multipart.file.StreamDataBodyPart;
import org.glassfish.jersey.message.DeflateEncoder;
import org.glassfish.jersey.message.GZipEncoder;

/**
 * A common REST Client that submits http requests based on the provided URL and path.
 */
public class FlexRESTClient
{
    private static final String CLZ_NAM = FlexRESTClient.class.getName();

    /**
     * Shared by every instance, the static block and the static form helpers. Static initialisers
     * run in textual order, so it is ready before the static block below uses it.
     */
    private static final FlexLogger LOG = FlexLogger.getLogger(CLZ_NAM);

    // The URL for this client
    private String mUrl;

    // The feature that processes authentication
    private Feature mAuth;

    // True once the request has been executed; each instance only allows one request.
    private Boolean mExecuted = false;

    /**
     * Passed to request(...) in initClient, where it becomes the Accept header; null means
     * request() with no media type. Both mediatype and accept write it, so the last of those calls
     * wins.
     */
    private String mMediaType;

    /**
     * Applied to the target in initClient and shown by debugUrl. It is a HashMap, so the order of
     * parameters in the sent URL is not fixed, and a repeated key keeps only its last value.
     */
    private Map<String, Object> mQueryParameters = new HashMap<>();

    /**
     * Copied onto the invocation builder in initClient after the media type is set; a repeated
     * name keeps the last value given.
     */
    private Map<String, Object> mHeaders = new HashMap<>();

    /**
     * Read by initBuilder only when mSSLContext is null, since an explicit SSL context takes
     * precedence.
     */
    private boolean mIgnoreSSLErrors = false;

    /**
     * True by default; initClient then registers GZipEncoder as well as the deflate encoder, which
     * is always registered.
     */
    private boolean mRegisterGZip = true;

    /**
     * Milliseconds; zero or negative makes initClient ask FlexRESTSettings for a value keyed by
     * the URL, and a null answer there sets no connect timeout at all.
     */
    private int mConnectTimeout = 0;

    /**
     * Same fallback rule as mConnectTimeout, applied to the read timeout.
     */
    private int mReadTimeout = 0;

    /**
     * Added to the builder in insertion order; a second cookie with the same name is kept as well.
     */
    private List<Cookie> mCookies = new ArrayList<>();

    /**
     * When true, each verb method passes the wrapped response to validateResponse, which may throw
     * FlexRestException.
     */
    private boolean mValidateResponse = false;

    /**
     * Codes that invert validateResponse's verdict: a listed code of 400 or more is accepted, and
     * a listed code below 400 is treated as a failure.
     */
    private Set<Integer> mOverrideCodes = new HashSet<>();

    /**
     * Applied by initBuilder after whichever TLS branch is chosen; null keeps the default
     * verifier.
     */
    private HostnameVerifier mHostnameVerifier;

    private SSLContext mSSLContext;

    /**
     * Null until initClient runs; each verb method sends its request through it, and patch may add
     * a header to it first.
     */
    private Invocation.Builder mBuilder;

    /**
     * Read only by patch; the other verbs ignore it.
     */
    private boolean mUseHttpMethodOverrideForPatch = false;

    /**
     * Leaves mUrl null, so url must be called before path, which concatenates onto mUrl.
     */
    public FlexRESTClient() {}

    public FlexRESTClient(final String pURL)
    {
        url(pURL);
    }

    public FlexRESTClient(final String pURL, final String pPath)
    {
        url(pURL);
        path(pPath);
    }

    /**
     * By default the client does not use HTTP method override. Calling this method with true tells the client to send
     * PATCH requests as POST with the X-HTTP-Method-Override header.
     *
     * @param pUseHttpMethodOverrideForPatch
     *            True to use X-HTTP-Method-Override for PATCH requests, false to use the PATCH method
     */
    public void setUseHttpMethodOverrideForPatch(final boolean pUseHttpMethodOverrideForPatch)
    {
        mUseHttpMethodOverrideForPatch = pUseHttpMethodOverrideForPatch;
    }

    /**
     * Runs once when the class loads. On Java versions reported as 1.6, 1.7 or 1.8 it uses
     * reflection to replace HttpURLConnection's private static final methods array with one that
     * also lists PATCH, so that class's method name check accepts it. On any other version nothing
     * is changed.
     */
    static
    {
        final String methodName = "static";

        final String javaVersion = System.getProperty("java.version");

        // A prefix check on java.version, e.g. "1.8.0_202" matches while "11.0.2" does not.
        if (javaVersion.startsWith("1.7") || javaVersion.startsWith("1.6") || javaVersion.startsWith("1.8"))
        { // if running on JDK 8 or below
            LOG.logFinest(methodName, "Adding PATCH to HttpURLConnection methods");
            try
            {
                // The field is static, so the write below changes the list for every
                // HttpURLConnection in the JVM.
                final Field methodsField = HttpURLConnection.class.getDeclaredField("methods");
                methodsField.setAccessible(true);

                // get the methods field modifiers
                final Field modifiersField = Field.class.getDeclaredField("modifiers");

                // bypass the "private" modifier
                modifiersField.setAccessible(true);

                // remove the "final" modifier
                modifiersField.setInt(methodsField, methodsField.getModifiers() & ~Modifier.FINAL);

                // The seven standard methods plus PATCH.
                final String[] methods =
                    {"GET", "POST", "HEAD", "OPTIONS", "PUT", "DELETE", "TRACE", "PATCH"};

                // A static field takes null as its target object.
                methodsField.set(null, methods);
            }
            catch (Exception e)
            {
                // Any reflection failure is logged and swallowed, so loading the class never fails
                // because of this block.
                LOG.logSevere(methodName,
                    "Error occurred while adding PATCH method to HttpURLConnection. Will continue", e);
            }
        }
    }

    /**
     * Reads https.proxyHost for https URLs and http.proxyHost otherwise. A value
     * FlexCommonUtils.isEmpty reports as empty comes back as null, so initClient treats empty and
     * unset alike.
     */
    private String getProxyHost()
    {
        String proxyHost = null;

        if (isSSL())
        {
            proxyHost = System.getProperty("https.proxyHost");
        }
        else
        {
            // Not ssl
            proxyHost = System.getProperty("http.proxyHost");
        }

        if (!FlexCommonUtils.isEmpty(proxyHost))
        {
            return proxyHost;
        }
        else
        {
            return null;
        }
    }

    /**
     * Same choice of property as getProxyHost, for the port; empty is reported as null.
     */
    private String getProxyPort()
    {
        String proxyPort = null;

        if (isSSL())
        {
            proxyPort = System.getProperty("https.proxyPort");
        }
        else
        {
            // Not ssl
            proxyPort = System.getProperty("http.proxyPort");
        }

        if (!FlexCommonUtils.isEmpty(proxyPort))
        {
            return proxyPort;
        }
        else
        {
            return null;
        }
    }

    private boolean isSSL()
    {
        return mUrl.startsWith("https");
    }

    /**
     * Splits http.nonProxyHosts on | and compares each trimmed entry with the host, ignoring case.
     * Entries are matched literally, so a pattern such as *.local only matches a host spelled
     * exactly that way. The same http property is consulted for https URLs too.
     */
    private static boolean hostExceptedFromProxy(final String host)
    {
        final String proxyExceptions = System.getProperty("http.nonProxyHosts");
        final String proxyExceptionsSeparator = "|";

        if (proxyExceptions != null)
        {
            final StringTokenizer exceptions = new StringTokenizer(proxyExceptions, proxyExceptionsSeparator);
            while (exceptions.hasMoreTokens())
            {
                final String exception = exceptions.nextToken().trim();
                if (host.equalsIgnoreCase(exception))
                    return true;
            }
        }

        return false;
    }

    /**
     * The pattern shared by all verb methods: check mExecuted, build mBuilder through initClient
     * (which sets mExecuted), send, wrap the response, then validate it if mValidateResponse is
     * set.
     */
    public FlexRESTClientResponse get()
        throws FlexCheckedException, FlexRestException
    {
        final String methodName = "get";

        LOG.logFinestEntering(methodName);
        // Checked before initClient sets the flag, so a second verb call on the same instance
        // throws even if the first request failed.
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking GET {0}", debugUrl());
            wsResponse = mBuilder.get();
        }
        catch (ProcessingException pe)
        {
            // handleProcessingException always throws, so a null wsResponse never reaches the
            // response wrapper below.
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);
        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);

        return response;
    }

    /**
     * Builds a log-only form of the URL: mUrl plus each query parameter with its key and value
     * URL-encoded as UTF-8, e.g. {q: "a b"} gives ...?q=a+b. The order follows HashMap iteration,
     * and the real request is encoded separately in initClient, so the two strings can differ.
     */
    protected String debugUrl()
    {
        final String methodName = "debugUrl";
        LOG.logFinestEntering(methodName);

        final StringBuilder sb = new StringBuilder("");

        sb.append(mUrl);

        // If there are query parameters add them to the end of the URL for debugging
        if (mQueryParameters != null && mQueryParameters.size() > 0)
        {
            boolean firstLoop = true;
            try
            {
                for (final Entry<String, Object> queryParam : mQueryParameters.entrySet())
                {
                    if (firstLoop)
                    {
                        sb.append("?");
                        firstLoop = false;
                    }
                    else
                    {
                        sb.append("&");
                    }

                    sb.append(URLEncoder.encode(queryParam.getKey(), "UTF-8"));
                    sb.append('=');
                    sb.append(URLEncoder.encode(queryParam.getValue().toString(), "UTF-8"));
                }
            }
            catch (final UnsupportedEncodingException uee)
            {
                // Can't imagine this happening, ignore...
                LOG.logFinest(methodName,
                    "Unable to encode URL. This is only for debug purposes, not worrying about it.", uee);
            }
        }

        final String result = sb.toString();
        LOG.logFinestExiting(methodName, result);

        return result;
    }

    /**
     * Entity.json makes the body's content type application/json whatever mMediaType holds, since
     * mMediaType only sets Accept.
     */
    public FlexRESTClientResponse post(final String pBody)
        throws FlexRestException, FlexCheckedException
    {
        return post(Entity.json(pBody));
    }

    /**
     * Raw Entity type, hence the unchecked suppression; the flow otherwise matches get.
     */
    @SuppressWarnings("unchecked")
    public FlexRESTClientResponse post(final Entity pBody)
        throws FlexRestException, FlexCheckedException
    {
        final String methodName = "post";
        LOG.logFinestEntering(methodName, pBody);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking POST {0}", debugUrl());
            wsResponse = mBuilder.post(pBody);
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName, response);
        return response;
    }

    /**
     * JSON convenience form, as in post(String).
     */
    public FlexRESTClientResponse put(final String pBody)
        throws FlexRestException, FlexCheckedException
    {
        return put(Entity.json(pBody));
    }

    /**
     * Same single-use flow as get, sending the entity with PUT.
     */
    @SuppressWarnings("unchecked")
    public FlexRESTClientResponse put(final Entity pBody)
        throws FlexRestException, FlexCheckedException
    {
        final String methodName = "put";
        LOG.logFinestEntering(methodName, pBody);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking PUT {0}", debugUrl());
            wsResponse = mBuilder.put(pBody);
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName, response);
        return response;
    }

    /**
     * JSON convenience form, as in post(String).
     */
    public FlexRESTClientResponse patch(final String pBody)
        throws FlexRestException, FlexCheckedException
    {
        return patch(Entity.json(pBody));
    }

    /**
     * Sends either a real PATCH or, when mUseHttpMethodOverrideForPatch is set, a POST carrying
     * X-HTTP-Method-Override: PATCH. In the override form the server must honour that header for
     * the call to act as a PATCH.
     */
    @SuppressWarnings("unchecked")
    public FlexRESTClientResponse patch(final Entity pBody)
        throws FlexRestException, FlexCheckedException
    {
        final String methodName = "patch";
        LOG.logFinestEntering(methodName);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            if (mUseHttpMethodOverrideForPatch)
            {
                // The builder already exists, so the header has to be set on it directly
                mBuilder = mBuilder.header("X-HTTP-Method-Override", "PATCH");
                LOG.logInfo(methodName,
                    "Invoking POST with X-HTTP-Method-Override:PATCH set. Use JDK8+ if you need to run a PATCH method {0}",
                    debugUrl());
                wsResponse = mBuilder.post(pBody);
            }
            else
            {
                LOG.logInfo(methodName, "Invoking PATCH {0}", debugUrl());
                // Relies on the connection accepting PATCH, which the static block and the
                // SET_METHOD_WORKAROUND property from initBuilder are there to allow.
                wsResponse = mBuilder.method("PATCH", pBody);
            }
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Same single-use flow as get, with DELETE and no body.
     */
    public FlexRESTClientResponse delete()
        throws FlexRestException, FlexCheckedException
    {
        final String methodName = "delete";

        LOG.logFinestEntering(methodName);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking DELETE {0}", debugUrl());
            wsResponse = mBuilder.delete();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Executes a HTTP HEAD operation resource.
     *
     * @return {@link FlexRESTClientResponse}
     *
     * @throws FlexRestException
     *             When a HTTP failure occurs
     */
    public FlexRESTClientResponse head()
        throws FlexRestException, FlexCheckedException
    {
        // Same single-use flow as get.
        final String methodName = "head";
        LOG.logFinestEntering(methodName);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking HEAD {0}", debugUrl());
            // HEAD responses carry no body under HTTP, so the wrapped response holds only status
            // and headers.
            wsResponse = mBuilder.head();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Executes a HTTP TRACE operation resource.
     *
     * @return {@link FlexRESTClientResponse}
     *
     * @throws FlexRestException
     *             When a HTTP failure occurs
     */
    public FlexRESTClientResponse trace()
        throws FlexRestException, FlexCheckedException
    {
        // Same single-use flow as get.
        final String methodName = "trace";
        LOG.logFinestEntering(methodName);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking TRACE {0}", debugUrl());
            wsResponse = mBuilder.trace();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Executes a HTTP OPTIONS operation resource.
     *
     * @return {@link FlexRESTClientResponse}
     *
     * @throws FlexRestException
     *             When a HTTP failure occurs
     */
    public FlexRESTClientResponse options()
        throws FlexRestException, FlexCheckedException
    {
        // Same single-use flow as get.
        final String methodName = "options";
        LOG.logFinestEntering(methodName);
        if (mExecuted) { throw new FlexCheckedException(
            "Unable to make request, request was already made for this RestService instance. Create a new instance in order to make a request."); }

        initClient();

        Response wsResponse = null;
        try
        {
            LOG.logInfo(methodName, "Invoking OPTIONS {0}", debugUrl());
            wsResponse = mBuilder.options();
        }
        catch (ProcessingException pe)
        {
            handleProcessingException(pe);
        }

        final FlexRESTClientResponse response = new FlexRESTClientResponse(wsResponse);

        if (mValidateResponse)
        {
            validateResponse(response);
        }

        LOG.logFinestExiting(methodName);
        return response;
    }

    /**
     * Creates the client builder, configured with the SSL context or certificate handling and the hostname verifier
     * set on this client.
     */
    private ClientBuilder initBuilder()
    {
        final String methodName = "initBuilder";
        LOG.logFinestEntering(methodName);
        ClientBuilder builder;

        // Precedence: a caller-supplied SSL context, then the ignore-errors context, then the JVM
        // default. Every branch registers LoggingFilter and SET_METHOD_WORKAROUND, which lets
        // Jersey's HttpURLConnection connector send methods such as PATCH that the connection
        // would otherwise refuse.
        if (mSSLContext != null)
        {

            builder = ClientBuilder.newBuilder().sslContext(mSSLContext)
                .withConfig(new ClientConfig().register(LoggingFilter.class))
                .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);

        }
        else if (mIgnoreSSLErrors)
        {

            // Accepts every server certificate
            final TrustManager[] trustManager = new X509TrustManager[]
                {
                    new X509TrustManager()
                    {
                        @Override
                        public X509Certificate[] getAcceptedIssuers()
                        {
                            return null;
                        }

                        @Override
                        public void checkClientTrusted(X509Certificate[] certs, String authType)
                        {}

                        @Override
                        public void checkServerTrusted(X509Certificate[] certs, String authType)
                        {}
                    }
                };

            SSLContext sslContext;
            try
            {
                // Created anew for every request and fixed to TLSv1.2; null key managers mean no
                // client certificate, and null randomness means the default source.
                sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, trustManager, null);
            }
            catch (NoSuchAlgorithmException e)
            {
                // Both checked exceptions become FlexRuntimeException, so this failure leaves the
                // verb method unchecked.
                throw new FlexRuntimeException(methodName, "Unable to find the SSL Context of instance SSL.", e);
            }
            catch (KeyManagementException e)
            {
                throw new FlexRuntimeException(methodName,
                    "Unable to initialize the SSL Context for ignoring certificate errors.", e);
            }

            builder = ClientBuilder.newBuilder().sslContext(sslContext)
                .withConfig(new ClientConfig().register(LoggingFilter.class))
                .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);
        }
        else
        {
            // No SSL context is given, so the JVM's default TLS setup applies.
            builder = ClientBuilder.newBuilder().withConfig(new ClientConfig().register(LoggingFilter.class))
                .property(HttpUrlConnectorProvider.SET_METHOD_WORKAROUND, true);
        }

        if (mHostnameVerifier != null)
        {
            // Set after the branch choice, so it combines with any of the three TLS setups.
            builder.hostnameVerifier(mHostnameVerifier);
        }

        LOG.logFinestExiting(methodName);
        return builder;
    }

    /**
     * Builds a fresh Client and mBuilder from the current settings in this order: TLS, compliance
     * suppression, timeouts, auth, target with encoders, proxy, gzip, query parameters, media
     * type, headers, cookies. It then marks the instance executed. Settings changed after this
     * call do not reach the request.
     */
    protected void initClient()
    {
        final String methodName = "initClient";
        LOG.logFinestEntering(methodName);

        Client client = initBuilder().build();
        // Turns off Jersey's client-side check of which methods may carry an entity, so e.g. a
        // body on DELETE is not rejected before sending.
        client.property(ClientProperties.SUPPRESS_HTTP_COMPLIANCE_VALIDATION, true);

        // Example: setConnectTimeout(5000) sends 5000; left at 0, FlexRESTSettings supplies the
        // value for this URL, and null leaves Jersey's default.
        if (mConnectTimeout > 0)
        {
            client.property(ClientProperties.CONNECT_TIMEOUT, mConnectTimeout);
        }
        else
        {
            final Integer connectTimeOut = FlexRESTSettings.singleton().getConnectTimeout(mUrl);
            if (connectTimeOut != null)
            {
                LOG.logFiner(methodName, "Setting connect timeout to {0} milliseconds.", connectTimeOut);
                client.property(ClientProperties.CONNECT_TIMEOUT, connectTimeOut);
            }
        }

        // Same rule as the connect timeout, using the read settings.
        if (mReadTimeout > 0)
        {
            client.property(ClientProperties.READ_TIMEOUT, mReadTimeout);
        }
        else
        {
            final Integer readTimeOut = FlexRESTSettings.singleton().getReadTimeout(mUrl);
            if (readTimeOut != null)
            {
                LOG.logFiner(methodName, "Setting read timeout to {0} milliseconds.", readTimeOut);
                client.property(ClientProperties.READ_TIMEOUT, readTimeOut);
            }
        }

        if (mAuth != null)
        {
            // Only one auth feature is held, so whichever of oauth or basicauth ran last is the
            // one registered.
            client = client.register(mAuth);
        }

        // Deflate content encoding, the encoding filter and multipart support are always
        // registered; gzip is added below only when mRegisterGZip is true.
        WebTarget wt = client.target(mUrl).register(DeflateEncoder.class).register(EncodingFilter.class)
            .register(MultiPartFeature.class);

        // Use the proxy from the system properties unless the host is excepted
        final String host = wt.getUri().getHost();
        // The host comes from the parsed target URI, so it excludes the scheme, port and path.
        if (!hostExceptedFromProxy(host))
        {
            if (FlexCommonUtils.isNotEmpty(getProxyHost()) && FlexCommonUtils.isNotEmpty(getProxyPort()))
            {
                final String protocol = isSSL() ? "https://" : "http://";

                client.property(ClientProperties.PROXY_URI, protocol + getProxyHost() + ":" + getProxyPort());
            }
        }

        if (mRegisterGZip)
        {
            wt = wt.register(GZipEncoder.class);
        }

        // Add query parameters
        if (mQueryParameters != null && mQueryParameters.size() > 0)
        {
            for (final Entry<String, Object> param : mQueryParameters.entrySet())
            {
                LOG.logFinest(methodName, "Adding query param: {0} - {1}", param.getKey(), param.getValue());

                // Only encode the curly braces
                final String value = param.getValue().toString().replace("{", "%7B").replace("}", "%7D");

                // JAX-RS treats braces in query values as URI template parts, so they are escaped
                // first, e.g. "{x}" is sent as %7Bx%7D rather than read as a template.
                wt = wt.queryParam(param.getKey(), value);
            }
        }

        // The media type given to request() becomes the Accept header, not Content-Type.
        if (mMediaType == null)
        {
            mBuilder = wt.request();
        }
        else
        {
            mBuilder = wt.request(mMediaType);
        }

        if (mHeaders != null && mHeaders.size() > 0)
        {
            for (final Entry<String, Object> header : mHeaders.entrySet())
            {
                LOG.logFinest(methodName, "Adding header: {0}", header.getKey());
                // Added on top of the builder created above, so these headers are sent alongside
                // the Accept header.
                mBuilder = mBuilder.header(header.getKey(), header.getValue());
            }
        }

        if (mCookies != null && mCookies.size() > 0)
        {
            for (final Cookie cookie : mCookies)
            {
                LOG.logFinest(methodName, "Adding cookie: {0}", cookie.getName());
                // Cookies are attached in the order cookie() was called.
                mBuilder.cookie(cookie);
            }
        }

        // Only allow one request to be executed...
        mExecuted = true;

        LOG.logFinestExiting(methodName);
    }

    public FlexRESTClient url(final String pUrl)
    {
        final String methodName = "url";

        // Strip the ending slash, path() adds a leading one
        mUrl = pUrl.endsWith("/") ? pUrl.substring(0, pUrl.length() - 1) : pUrl;

        LOG.logFinest(methodName, "URL {0}", mUrl);

        return this;
    }

    public FlexRESTClient path(final String pPath)
    {
        final String methodName = "path";

        // Ensures one leading slash and drops one trailing slash, e.g. "v1/" becomes /v1. Calls
        // accumulate, so path("a").path("b") gives .../a/b.
        String path = pPath.startsWith("/") ? pPath : "/".concat(pPath);

        path = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        mUrl = mUrl.concat(path);

        LOG.logFinest(methodName, "URL {0}", mUrl);

        return this;
    }

    /**
     * A duplicate code has no extra effect, since the codes are kept in a set.
     */
    public FlexRESTClient addOverrideCode(final int pOverrideCode)
    {
        mOverrideCodes.add(pOverrideCode);
        return this;
    }

    public FlexRESTClient addOverrideCodes(final Set<Integer> pOverrideCodes)
    {
        // Merged into the existing codes; nothing already present is removed.
        mOverrideCodes.addAll(pOverrideCodes);
        return this;
    }

    public FlexRESTClient clearOverrideCodes()
    {
        // After clearing, validateResponse goes by the status code alone.
        mOverrideCodes.clear();
        return this;
    }

    /**
     * Register a hostname verifier.
     *
     * @param verifier
     *            {@link HostnameVerifier}
     *
     * @return resource
     */
    public FlexRESTClient hostnameVerifier(final HostnameVerifier verifier)
    {
        // Read by initBuilder for every request built after this call.
        mHostnameVerifier = verifier;
        return this;
    }

    /**
     * Register an SSL context. This takes precedence over #setIgnoreSSLErrors.
     *
     * @param sslContext
     *            {@link SSLContext}
     *
     * @return resource
     */
    public FlexRESTClient sslContext(final SSLContext sslContext)
    {
        // Used by initBuilder as given for every request, ahead of setIgnoreSSLErrors.
        mSSLContext = sslContext;
        return this;
    }

    public FlexRESTClient setIgnoreSSLErrors(final boolean pIgnoreSSLErrors)
    {
        // Has no effect while an SSL context is set.
        mIgnoreSSLErrors = pIgnoreSSLErrors;
        return this;
    }

    public FlexRESTClient setRegisterGZip(final boolean pRegisterGZip)
    {
        // Turning this off still leaves the deflate encoder registered.
        mRegisterGZip = pRegisterGZip;
        return this;
    }

    /**
     * Replaces rather than merges, so earlier addQueryParameter calls are discarded; a null map
     * leaves no parameters at all.
     */
    public FlexRESTClient queryparameters(final Map<String, Object> pQueryParams)
    {
        // A copy, so that parameters added later leave the caller's map alone.
        mQueryParameters = new HashMap<>();
        if (pQueryParams != null)
        {
            mQueryParameters.putAll(pQueryParams);
        }
        return this;
    }

    /**
     * Adds query parameters given as a string, e.g. ?x=1&y=2. A leading ? is dropped, pairs are split on & and each
     * pair is split into key and value on the first =.
     *
     * @param pQueryParams
     *            The query parameters
     *
     * @return resource
     */
    public FlexRESTClient queryparameters(String pQueryParams)
    {
        // Empty input adds nothing. Example: "?a=1&amp;b=x=y" gives a=1 and b=x=y, because &amp;
        // is turned into & and only the first = splits a pair. A pair with no =, such as the empty
        // pair in "a=1&&b=2", throws FlexRuntimeException.
        if (FlexCommonUtils.isNotEmpty(pQueryParams))
        {

            if (pQueryParams.startsWith("?"))
            {
                pQueryParams = pQueryParams.substring(1);
            }

            final String[] pairs = pQueryParams.replaceAll("&amp;", "&").split("&");
            for (final String pair : pairs)
            {
                final String[] keyValue = pair.split("=", 2);
                if (keyValue.length != 2) { throw new FlexRuntimeException("processQueryParams", "The key value pair passed in, ["
                    + pair + "] was not valid. The entire set of key value pairs was [" + pQueryParams
                    + "]. Please separate pairs with [&] and separate keys from values with [=]."); }

                // Adds to the existing parameters; the value stays a String and is not
                // URL-decoded.
                addQueryParameter(keyValue[0], keyValue[1]);
            }
        }

        return this;
    }

    public FlexRESTClient addQueryParameter(final String pKey, final Object pValue)
    {
        final String methodName = "addQueryParameter";
        LOG.logFinest(methodName, "Adding query parameter {0} with value {1}", pKey, pValue);
        // A repeated key overwrites the earlier value; the value's toString is what initClient
        // sends.
        mQueryParameters.put(pKey, pValue);
        return this;
    }

    /**
     * Sets the media type accepted from the server, same as {@link #accept(String)}.
     *
     * @param pMediaType
     *            The media type
     *
     * @return The resource
     */
    public FlexRESTClient mediatype(final String pMediaType)
    {
        final String methodName = "mediatype";
        LOG.logFinest(methodName, "Using media type {0}", pMediaType);
        // Shares mMediaType with accept, so the last of these calls wins.
        mMediaType = pMediaType;
        return this;
    }

    /**
     * Sets the media type accepted from the server, same as {@link #accept(MediaType)}.
     *
     * @param pMediaType
     *            The media type
     *
     * @return The resource
     */
    public FlexRESTClient mediatype(final MediaType pMediaType)
    {
        final String methodName = "mediatype";
        LOG.logFinest(methodName, "Using media type {0}", pMediaType);
        // Stored in string form, e.g. MediaType.APPLICATION_JSON_TYPE is kept as application/json.
        mMediaType = pMediaType.toString();
        return this;
    }

    public FlexRESTClient accept(final String pMediaType)
    {
        final String methodName = "accept";
        LOG.logFinest(methodName, "Accept media type {0}", pMediaType);
        // Same field as mediatype, so either method overwrites the other.
        mMediaType = pMediaType;
        return this;
    }

    public FlexRESTClient accept(final MediaType pMediaType)
    {
        final String methodName = "accept";
        LOG.logFinest(methodName, "Accept media type {0}", pMediaType);
        // Stored in string form, as in the MediaType overload of mediatype.
        mMediaType = pMediaType.toString();
        return this;
    }

    public FlexRESTClient headers(final Map<String, Object> pHeaders)
    {
        // Every earlier header, including those from addHeader, is dropped before the new entries
        // are copied.
        mHeaders.clear();
        mHeaders.putAll(pHeaders);
        return this;
    }

    public FlexRESTClient addHeader(final String pKey, final Object pValue)
    {
        // Overwrites any value already held under the same name.
        mHeaders.put(pKey, pValue);
        return this;
    }

    /**
     * The connect timeout.
     *
     * @param pConnectTimeout
     *            The number of milliseconds
     *
     * @return REST Service
     */
    public FlexRESTClient setConnectTimeout(final int pConnectTimeout)
    {
        final String methodName = "setConnectTimeout";
        LOG.logFinest(methodName, "Using connect timeout {0}", pConnectTimeout);
        // Zero or below makes initClient fall back to FlexRESTSettings.
        mConnectTimeout = pConnectTimeout;
        return this;
    }

    /**
     * The read timeout.
     *
     * @param pReadTimeout
     *            The number of milliseconds to wait before returning when waiting for a response w/o reading data
     *
     * @return REST Service
     */
    public FlexRESTClient setReadTimeout(final int pReadTimeout)
    {
        final String methodName = "setReadTimeout";
        LOG.logFinest(methodName, "Using read timeout {0}", pReadTimeout);
        // Same fallback rule as the connect timeout.
        mReadTimeout = pReadTimeout;
        return this;
    }

    /**
     * Utilize an OAuth2 Bearer token in Authentication, same as {@link #bearerToken(String)}.
     *
     * @param pToken
     *            the OAuth bearer token
     *
     * @return the rest service
     */
    public FlexRESTClient oauth(final String pToken)
    {
        final String methodName = "oauth";
        // Only whether a token was given is logged, never its value.
        LOG.logFinestEntering(methodName, pToken != null ? "*****" : "null");

        // A null or empty token throws instead of clearing auth; a valid one replaces any basic
        // auth already set, since both share mAuth.
        if (FlexCommonUtils.isNotEmpty(pToken))
        {
            mAuth = OAuth2ClientSupport.feature(pToken);
        }
        else
        {

            throw new FlexRuntimeException("Empty OAuth token supplied");
        }
        LOG.logFinestExiting(methodName);
        return this;
    }

    /**
     * Utilize an OAuth2 Bearer token in Authentication
     *
     * @param pToken
     *            the OAuth bearer token
     *
     * @return the rest service
     */
    public FlexRESTClient bearerToken(final String pToken)
    {
        return oauth(pToken);
    }

    /**
     * Adds a cookie to the current {@link FlexRESTClient} instance.
     *
     * @param name
     *            The name of the cookie
     *
     * @param value
     *            The value of the cookie
     *
     * @return resource
     *
     */
    public FlexRESTClient cookie(final String name, final String value)
    {
        // Appended, not replaced, so two calls with the same name send both cookies.
        mCookies.add(new Cookie(name, value));
        return this;
    }

    /**
     * Uses pre-emptive basic authentication.
     *
     * @param user
     * @param password
     *
     * @return rest service
     */
    public FlexRESTClient basicauth(final String user, final String password)
    {
        // Pre-emptive by default, so the credentials go out with the first request without waiting
        // for a challenge.
        return basicauth(user, password, true);
    }

    /**
     * Uses basic authentication, either pre-emptive or sent only when the server asks for it.
     */
    public FlexRESTClient basicauth(final String user, final String password, final boolean isPreEmptive)
    {
        final String methodName = "basicauth";
        LOG.logFinestEntering(methodName, user, password != null ? "*****" : "null", isPreEmptive);

        // Auth stays unchanged only when both values are null; if only one is null, it is passed
        // to the feature as it is.
        if (user != null || password != null)
        {
            final HttpAuthenticationFeature auth;
            if (isPreEmptive)
            {
                auth = HttpAuthenticationFeature.basicBuilder().credentials(user, password).build();
            }
            else
            {
                // Universal mode answers a server challenge with basic or digest, so the first
                // request is sent without credentials.
                auth = HttpAuthenticationFeature.universal(user, password);
            }

            mAuth = auth;
        }

        LOG.logFinestExiting(methodName);
        return this;
    }

    public FlexRESTClient setValidateResponse(final boolean pValidateResponse)
    {
        // Read by every verb method after the response is wrapped.
        mValidateResponse = pValidateResponse;
        return this;
    }

    protected void validateResponse(final FlexRESTClientResponse pResponse)
        throws FlexRestException
    {
        final String methodName = "validateResponse";
        LOG.logFinestEntering(methodName);

        final int responseCode = pResponse.getResponseCode();

        LOG.logInfo(methodName, "Http request returned {0} ", responseCode);

        // Status 400 or above fails unless it is an override code; below 400 passes unless it is
        // one. Example: with override codes {404, 200}, a 404 is logged and accepted while a 200
        // throws.
        if (responseCode >= 400)
        {
            if (!mOverrideCodes.contains(responseCode))
            {

                // 401, 403 and 404 get fixed messages; any other failing code uses the server's
                // reason phrase.
                if (responseCode == 401)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(), "Invalid credentials.");
                }

                if (responseCode == 403)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                        "Forbidden (403), check API Permissions.");
                }

                if (responseCode == 404)
                {
                    throw new FlexRestException(pResponse.getResponse().getStatusInfo(), "Invalid URL.");
                }

                throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                    pResponse.getResponse().getStatusInfo().getReasonPhrase());
            }
            else
            {
                // It's overridden...
                LOG.logInfo(methodName, "Received failure HTTP status code {0} but was overridden", responseCode);
            }
        }
        else
        {
            if (mOverrideCodes.contains(responseCode))
            {
                // A success code listed as an override is reported as a failure, naming the code
                // in the message.
                throw new FlexRestException(pResponse.getResponse().getStatusInfo(),
                    "Request failed due to overridden status code: " + responseCode);
            }
        }

        LOG.logFinestExiting(methodName);
    }

    /**
     * Logs and rethrows the processing exception, replacing it with a clearer message when the cause chain reports
     * "Already connected".
     *
     * @param pProcessingException
     *            The original processing exception
     */
    protected void handleProcessingException(final ProcessingException pProcessingException)
    {
        final String methodName = "handleProcessingException";

        Throwable cause = pProcessingException;

        // Walks the whole cause chain. The first message that contains "Already connected" leads
        // to a new exception with no cause, so the original appears only in the warning log.
        while (cause != null)
        {
            final String err = cause.getMessage();
            if (err != null && err.contains("Already connected"))
            {
                LOG.logWarning(methodName,
                    "Encountered Already connected message, print and throw error message as [Connection failure, make sure certificate is imported into java keystore.]",
                    pProcessingException);

                throw new ProcessingException("Connection failure, make sure certificate is imported into java keystore.");
            }

            cause = cause.getCause();
        }

        LOG.logWarning(methodName, "Encountered ProcessingException", pProcessingException);

        // Reached when no cause matches; the original is rethrown unchanged, so this method never
        // returns normally.
        throw pProcessingException;
    }

    /**
     * Copies each part into a new FormDataMultiPart in list order and wraps it as a
     * multipart/form-data entity; an empty list gives a multipart entity with no parts.
     */
    public static Entity createFormData(final List<FormDataBodyPart> formData)
    {
        final String methodName = "createFormData";
        LOG.logFinestEntering(methodName, formData);

        final FormDataMultiPart form = new FormDataMultiPart();

        for (final FormDataBodyPart part : formData)
        {
            LOG.logFinest(methodName, "Creating form data for part: {0}", part.getName());

            // File and stream parts are re-created from their entity, keeping the file name
            if (part instanceof FileDataBodyPart || part instanceof StreamDataBodyPart)
            {
                // File and stream parts keep their entity object; the new field then gets a
                // content disposition built from the part name and the original file name, e.g.
                // name "doc" with file "a.pdf".
                form.field(part.getName(), part.getEntity(), part.getMediaType());
                form.getField(part.getName())
                    .setContentDisposition(FormDataContentDisposition.name(part.getName())
                        .fileName(part.getContentDisposition().getFileName()).build());

            }
            else
            {
                // Any other part is rebuilt from its string value and media type.
                form.field(part.getName(), part.getValue(), part.getMediaType());
            }
        }

        final Entity<FormDataMultiPart> entity = Entity.<FormDataMultiPart> entity(form,
            MediaType.MULTIPART_FORM_DATA_TYPE);

        LOG.logFinestExiting(methodName, entity);

        return entity;
    }

    /**
     * Single-part form of the list overload.
     */
    public static Entity createFormData(final FormDataBodyPart bodyPart)
    {
        final List<FormDataBodyPart> list = new ArrayList<>();

        list.add(bodyPart);

        return createFormData(list);

    }

    /**
     * This method creates a form data entity based off of a supplied Map<String, Object>. The key will be used as the
     * name of the part and the value can be one of the following types:
     * <ul>
     * <li>A {@link File} where the getName() of this file will be used to guess the mime type</li>
     * <li>{@link InputStream} - we assume this is a stream of a file where the content disposition as well as the
     * guessed mime type are created from inputStreamFileName</li>
     * <li>Any other object, whose toString() is used as the value</li>
     * </ul>
     * A mime type that cannot be guessed is sent as application/octet-stream.
     *
     * @param form
     *            The raw data we're going to use for the form data.
     * @param inputStreamFileName
     *            The name of the file, this is ONLY used for {@link InputStream} objects.
     *
     * @return The entity with form data
     */
    public static Entity createFormDataWithInputStream(final Map<String, Object> form,
        final String inputStreamFileName)
    {
        // Parts follow the map's iteration order, which for a HashMap is not fixed.
        final List<FormDataBodyPart> list = new ArrayList<>();

        for (final Entry<String, Object> entry : form.entrySet())
        {
            FormDataBodyPart part = null;
            // Checked in order: File, then InputStream; any other value is sent as its toString.
            if (entry.getValue() instanceof File)
            {
                final File file = (File) entry.getValue();
                part = new FileDataBodyPart(entry.getKey(), file, guessMediaType(file.getName()));
            }
            else if (entry.getValue() instanceof InputStream)
            {
                // Every stream in the map gets the same inputStreamFileName; with a null name the
                // type falls back to application/octet-stream.
                part = new StreamDataBodyPart(entry.getKey(), (InputStream) entry.getValue(), inputStreamFileName,
                    guessMediaType(inputStreamFileName));
            }
            else
            {
                part = new FormDataBodyPart(entry.getKey(), entry.getValue().toString());
            }

            list.add(part);
        }

        return createFormData(list);
    }

    /**
     * Guesses the media type from a file name; a null name or an unknown type gives application/octet-stream.
     */
    private static MediaType guessMediaType(final String pFileName)
    {
        // URLConnection.guessContentTypeFromName looks at the file name's extension; a name whose
        // extension is unknown to it returns null, which maps to application/octet-stream.
        final String contentType = pFileName == null ? null : URLConnection.guessContentTypeFromName(pFileName);
        return contentType == null ? MediaType.APPLICATION_OCTET_STREAM_TYPE : MediaType.valueOf(contentType);
    }

    /**
     * File values still get a media type guessed from their own name; only streams lose the file
     * name.
     */
    public static Entity createFormData(final Map<String, Object> form)
    {
        // Streams have no file name here, so they are sent as application/octet-stream.
        return createFormDataWithInputStream(form, null);
    }

    /**
     * Protected accessors for subclasses; getBuilder returns null until initClient has run.
     */
    protected Boolean getExecuted()
    {
        return mExecuted;
    }

    protected Invocation.Builder getBuilder()
    {
        return mBuilder;
    }

    protected boolean isValidateResponse()
    {
        return mValidateResponse;
    }

}
