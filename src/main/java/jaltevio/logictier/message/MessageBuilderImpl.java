package jaltevio.logictier.message;

/**
 * <p>
 * This class represents the base implementation of all message builders.
 * </p>
 */
public abstract class MessageBuilderImpl {
}
