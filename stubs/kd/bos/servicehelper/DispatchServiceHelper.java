// Stand-in for the host platform's service dispatcher: calls a method of the service object that the
// host registered under a cloud, an app and a service name.
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

public final class DispatchServiceHelper {

    private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

    private DispatchServiceHelper() {
    }

    /**
     * The platform's DispatchServiceHelper has no such method and reaches the services the
     * platform deploys; here only objects registered first can be called.
     */
    public static void register(String cloudId, String appId, String serviceName, Object service) {
        SERVICES.put(cloudId + "/" + appId + "/" + serviceName, service);
    }

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        String key = cloudId + "/" + appId + "/" + serviceName;
        Object service = SERVICES.get(key);
        if (service == null) {
            throw new KDBizException("service not found: " + key);
        }
        for (Method method : service.getClass().getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    return method.invoke(service, params);
                } catch (InvocationTargetException e) {
                    if (e.getCause() instanceof RuntimeException) {
                        throw (RuntimeException) e.getCause();
                    }
                    throw new KDBizException(e.getCause(), new ErrorCode(key, methodName));
                } catch (IllegalAccessException e) {
                    throw new KDBizException(e, new ErrorCode(key, methodName));
                }
            }
        }
        throw new KDBizException("method not found: " + key + "." + methodName);
    }
}
