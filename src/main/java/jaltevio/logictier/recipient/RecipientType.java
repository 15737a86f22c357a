/*
 * A fixed set of recipient type labels: the private constructor limits instances to
 * STATIC_RECIPIENT and DYNAMIC_RECIPIENT, and getTypeString returns each one's label.
 */
package jaltevio.logictier.recipient;

public class RecipientType
{

    public static RecipientType STATIC_RECIPIENT = new RecipientType("Static Recipient");
    public static RecipientType DYNAMIC_RECIPIENT = new RecipientType("Dynamic Recipient");

    private String m_name = null;

    public String getTypeString()
    {
        return m_name;
    }

    private RecipientType(String name)
    {
        m_name = name;
    }
}
