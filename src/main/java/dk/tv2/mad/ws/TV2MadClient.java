package dk.tv2.mad.ws;

import b.r;
import b.v;

import com.google.a.e;

import d.a.a.a_2;
import d.b.f;
import d.b.t;
import d.b_2;
import d.l;
import d.l$1;
import d.n;

import dk.tv2.mad.ws.model.ServiceResponse;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Web service client to download recipes.
 */
public class TV2MadClient {

    private static final String TAG = "TV2MadService";

    private static final String BASE_URL = "http://recipe-backend.example/api/v1/";

    /**
     * Both overloads request the same "recipes" path. The one-argument form sends no "date" query
     * parameter, only "from".
     */
    public interface TV2MadService {
        @f(a = "recipes")
        b_2<ServiceResponse> getRecipes(@t(a = "from") int recipeStart, @t(a = "date") String date);

        @f(a = "recipes")
        b_2<ServiceResponse> getRecipes(@t(a = "from") int recipeStart);
    }

    private static TV2MadService sService;

    public static TV2MadService getService() {
        // Built on the first call and reused by every later call.
        if (sService == null) {
            sService = buildServiceClient();
        }
        return sService;
    }

    /**
     * Create a new service client.
     * @return the service client
     */
    private static TV2MadService buildServiceClient() {
        l.a_2 builder = new l.a_2();
        n.a(BASE_URL, "baseUrl == null");
        r baseUrl = r.e(BASE_URL);
        // A null result means BASE_URL could not be parsed, so construction fails at once.
        if (baseUrl == null) {
            throw new IllegalArgumentException(new StringBuilder("Illegal URL: ")
                    .append(BASE_URL).toString());
        }
        n.a(baseUrl, "baseUrl == null");
        List<String> pathSegments = baseUrl.d;
        if (!"".equals(pathSegments.get(pathSegments.size() - 1))) {
            throw new IllegalArgumentException("baseUrl must end in /: " + baseUrl);
        }
        builder.c = baseUrl;

        // This is the default Gson that suffices to parse a json data model matching 1-1.
        e gson = new e();
        a_2 converterFactory = new a_2(gson);
        builder.d_4.add(n.a(converterFactory, "factory == null"));
        if (builder.c == null) {
            throw new IllegalStateException("Base URL required.");
        }

        // Fall back to the default call factory and callback executor.
        b.e.a_2 callFactory = builder.b;
        if (callFactory == null) {
            callFactory = new v();
        }
        Executor callbackExecutor = builder.f;
        if (callbackExecutor == null) {
            callbackExecutor = builder.a.b();
        }
        // Copies of the builder lists are taken, and the executor-based adapter goes after any
        // adapters already registered.
        List adapterFactories = new ArrayList<>(builder.e);
        adapterFactories.add(builder.a.a(callbackExecutor));
        ArrayList converterFactories = new ArrayList<>(builder.d_4);
        l tv2Mad = new l(callFactory, builder.c, converterFactories, adapterFactories,
                callbackExecutor, builder.g);

        n.a(TV2MadService.class);
        // When tv2Mad.f is set, the interface is passed to tv2Mad.a before the proxy exists.
        if (tv2Mad.f) {
            tv2Mad.a(TV2MadService.class);
        }
        // Every method called on the returned object is dispatched to the l$1 handler.
        return (TV2MadService) Proxy.newProxyInstance(TV2MadService.class.getClassLoader(),
                new Class[]{TV2MadService.class}, new l$1(tv2Mad, TV2MadService.class));
    }

}
