package jaltevio.starter;

/**
 * Make different enum classes assignable
 */
public interface IBasicType {
}
