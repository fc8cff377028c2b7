/*
 * Minimal tagged logging in which every entry passes through write. tag wraps a logger so that it
 * prepends its name and then delegates; nested wrappers therefore build the tag path outermost
 * first, and the root companion prints it. The helpers below start each entry with no tags.
 */
package com.jetbrains.app.logger

public interface Logger {
    /**
     * Writes one entry; [tags] run from the outermost tag to the innermost.
     */
    public fun write(level: Level, tags: List<String>, message: String, throwable: Throwable?)

    /**
     * The root logger: one line on standard error per entry, then the throwable's stack trace.
     */
    public companion object : Logger {
        override fun write(level: Level, tags: List<String>, message: String, throwable: Throwable?) {
            // Tags [a, b] at WARN with message m print as WARN [a] [b] m.
            System.err.println("$level${tags.joinToString("") { " [$it]" }} $message")
            throwable?.printStackTrace()
        }
    }
}

public fun tag(logger: Logger, name: String): Logger = object : Logger {
    override fun write(level: Level, tags: List<String>, message: String, throwable: Throwable?) {
        // Prepending keeps the outer tag first: Logger.tag("a").tag("b") hands the root [a, b].
        logger.write(level, listOf(name) + tags, message, throwable)
    }
}

/**
 * Gives this extension a JVM name apart from the top-level tag, which otherwise has the same JVM
 * signature.
 */
@JvmName("tagThis")
public fun Logger.tag(name: String): Logger = tag(this, name)

public fun Logger.log(level: Level, message: String, throwable: Throwable? = null) {
    write(level, emptyList(), message, throwable)
}

public fun Logger.trace(message: String, throwable: Throwable? = null): Unit = log(Level.TRACE, message, throwable)

public fun Logger.info(message: String, throwable: Throwable? = null): Unit = log(Level.INFO, message, throwable)

public fun Logger.warn(message: String, throwable: Throwable? = null): Unit = log(Level.WARN, message, throwable)

public fun Logger.error(message: String, throwable: Throwable? = null): Unit = log(Level.ERROR, message, throwable)
