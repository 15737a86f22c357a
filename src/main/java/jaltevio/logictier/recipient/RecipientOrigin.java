package jaltevio.logictier.recipient;

import java.io.Serializable;

/**
 * Fixed set of four origins built through the private constructor. Compare them with isEqualTo,
 * which checks the int value.
 */
public final class RecipientOrigin implements Serializable
{
   static final long serialVersionUID = 70009003L;

   public static final RecipientOrigin JALTEVIO = new RecipientOrigin(0);
   public static final RecipientOrigin EXTERNAL = new RecipientOrigin(1);
   public static final RecipientOrigin ACCMAN = new RecipientOrigin(2);
   public static final RecipientOrigin SERVICE = new RecipientOrigin(3);

   private int m_origin = 0;

   private RecipientOrigin(int origin)
   {
      m_origin = origin;
   }

   /**
    * Compares the origin value with that of another RecipientOrigin.
    * @param obj the origin to compare with
    * @return true if both origins have the same value
    */
   public boolean isEqualTo(RecipientOrigin obj)
   {
      // null gives false. Any non-null argument passes instanceof because of the parameter type.
      boolean result = (obj == null) ? false : (obj instanceof RecipientOrigin);
      if (result) {
         // Equal when the values match: ACCMAN against ACCMAN gives 2 - 2 = 0.
         result = ((m_origin - obj.m_origin) == 0);
      }
      return result;
   }

   /* (non-Javadoc)
    * @see java.lang.Object#hashCode()
    */
   @Override
   public int hashCode()
   {
      // The origin value itself, from 0 to 3.
      return m_origin;
   }


   /**
    * Returns the origin value as an Integer.
    * @return
    */
   public Integer getInteger() {
	   Integer value = new Integer(m_origin);
	   return value;
   }
   /* (non-Javadoc)
    * @see java.lang.Object#toString()
    */
   @Override
   public String toString()
   {
      String value = ""; //$NON-NLS-1$
      switch (m_origin) {
         case 0:
                 value = "JalteVio"; //$NON-NLS-1$
                 break;
         case 1:
                 value = "External"; //$NON-NLS-1$
                 break;
         case 2:
                 value = "AccMan"; //$NON-NLS-1$
                 break;
         case 3:
                 value = "Service"; //$NON-NLS-1$
                 break;
         // A value outside 0 to 3 yields "".
         default:
                 break;
      }
      return value;
   }
}
