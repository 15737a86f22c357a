package jaltevio.services;

/**
 * The basic interface for the enumerated type classes
 * An enumerated type has a fixed number of elements and the
 * intent is for the constructor of classes that implement this
 * interface to be only used to create the enumerated elements of
 * the class. Enumerated types are useful when variables will only
 * contain one of a few specific values.
 *
 * Each element of an enumerated type represents an ordinal
 * number (i.e.""first", "second" etc.) and the ordinal is often used 
 * in determining equivalence.
 *
 * A 'final' class that implements this interface, lets say class
 * Fruit, which can be enumerated as having one of the possible ordinal 0,1,
 * or 2 means its constructor will only be used to create 3 final static elements
 * of the Fruit class.
 *
 *      public static final Fruit APPLE = new Fruit(0);
 *      public static final Fruit BANANA = new Fruit(1);
 *      public static final Fruit CRANBERRY = new Fruit(2);
 *
 * Each constructed Fruit has an ordinal that matches its index when created,
 * so the Fruit "APPLE" has ordinal 0 and so on. Objects created from an
 * enumerated class should use these static declarations and not do something
 * like <code>private Fruit mMeal = new Fruit(2)</code>.
 *
 * Use the elements as:
 *
 * <code>private Fruit mMeal = Fruit.APPLE;</code>
 *
 * and
 *
 * <code>private Fruit tomorrowsMeal = mMeal; (creates a reference to the same object)</code>
 *
 * but not as
 *
 * <code>tomorrowsMeal = new Fruit(0); (creates a different Fruit object)</code> 
 */
public interface NCEnum {
    /**
     * @return ordinal
     */
    public int getOrdinal();

    /**
     * @return a string representation of the element
     */
    public String toString();
}
