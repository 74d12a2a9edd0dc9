// Stand-in for the host platform's log factory: a Log over the SLF4J logger of the class.
package kd.bos.logging;

import org.slf4j.LoggerFactory;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(LoggerFactory.getLogger(clazz));
    }
}
