/*
 * Records the log4j events sent to one named logger so a test can check its warnings. The
 * constructor starts the appender and attaches it, append() stores each event, lines() filters the
 * stored events, and close() detaches the appender. Open it in try-with-resources so it is removed
 * even when an assertion fails.
 */
package jalnotra.performance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/** Records what one logger writes while a test runs; close() detaches it. */
final class LogCapture extends AbstractAppender implements AutoCloseable {
    private final Logger logger;
    /**
     * CopyOnWriteArrayList lets a logging thread add events while lines() streams over a snapshot
     * of the list.
     */
    private final List<LogEvent> events = new CopyOnWriteArrayList<>();

    LogCapture(String loggerName) {
        // Named "capture", with no filter and no layout; ignoreExceptions is true.
        super("capture", null, null, true, Property.EMPTY_ARRAY);
        start();
        // The cast requires log4j-core as the logging implementation, since only its Logger
        // accepts appenders.
        logger = (Logger) LogManager.getLogger(loggerName);
        logger.addAppender(this);
    }

    @Override
    public void append(LogEvent event) {
        // toImmutable is needed because log4j may reuse a mutable event object after append
        // returns.
        events.add(event.toImmutable());
    }

    /** The messages logged at this level that contain the text. */
    List<String> lines(Level level, String text) {
        // The level is compared by identity, so WARN matches only WARN and not more severe levels;
        // the text match is a plain substring test on the formatted message.
        return events.stream()
                .filter(event -> event.getLevel() == level)
                .map(event -> event.getMessage().getFormattedMessage())
                .filter(message -> message.contains(text))
                .toList();
    }

    @Override
    public void close() {
        logger.removeAppender(this);
        stop();
    }
}
