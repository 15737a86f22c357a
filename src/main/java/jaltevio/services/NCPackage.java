/*
 * A fixed set of package identifiers, each an integer code that indexes two parallel string
 * tables: one of labels, and one of package or class paths relative to the root entry. Instances
 * are made only by the private constructor, through the public constants and valueOf. Equality and
 * hashing rest on the code alone, so an instance found by lookup equals the matching constant
 * without being the same object. getFullClass joins the root entry to the relative path, getLabel
 * reads the label table, and valueOf maps a label back to a code by a case-insensitive search.
 */
package jaltevio.services;

import java.io.Serializable;

/**
 * NCPackage is an enumerated set of package labels and package class names.
 * Each element gives a label describing a section of the product and the
 * fully qualified package or class name belonging to that section.
 */
public class NCPackage
    implements Serializable
{

    /**
     * A fixed serial version keeps serialized instances readable while the class stays compatible;
     * only m_type is written, because static fields are not part of an object's serialized state.
     */
    static final long serialVersionUID = 70009003;

    //////////////////////////////////////////////////////////////////////
    // Member Data
    //////////////////////////////////////////////////////////////////////
	private transient static final String m_packageNames [] = {
        "Jaltevio",    						//  GENERAL 0
        "Services",      						//  SERVICES  1
        "RepositoryServices",					//  REPOSITORY_SERVICES  2
        "ClientServices",						//  CLIENT_SERVICES  3
        "NCObjectType",							//  NC_OBJECT_TYPE  4
        "JDBCService",	 						//  JDBC_SERVICE  5
        "AdministrationConsole",				//  ADMINISTRATION_CONSOLE  6
        "agentbuilder",				      		//  AGENT_BUILDER  7
        "",   //  8
        "",	  //  9
        "",	  //  10
        "PersistManager",						//  PERSIST_MANAGER  11
        "LogManager",							//  LOG_MANAGER  12
        "AccessController",						//  ACCESS_CONTROLLER  13
        "PropertyManager",						//  PROPERTY_MANAGER  14        	    
        "DataRetrievalEngine",				// DRE 15
        "",	  //  16
        "",	  //  17
        "",	  //  18
        "SoapServices",							//  SOAP_SERVICES  19
        "",		  //  20
        "",		  //  21
        "",		  //  22
        "",		  //  23
        "DataSource",							//  DATA_SOURCE  24
        "DataMapping",							//  DATA_MAPPING  25
        "BusinessInformationEntity",			//  BIE 26
        "",	      //  27
        "",	      //  28
        "VBM",								 	//  VBM 29
        "",	      //  30
        "Agent",			       				//  AGENT  31
        "Schedule",								//  SCHEDULE  32
        "",	      //  33
        "",	      //  34
        "Message", 								//  MESSAGE  35
        "Attachment",			        		//  ATTACHMENT  36
        "",	      //  37
        "",	      //  38
        "",	      //  39
        "Recipient",							//  RECIPIENT  40
        "DynamicRecipient",		   	   			//  DYNAMIC_RECIPIENT  41
        "",	      //  42
        "",	      //  43
        "",	      //  44
        "",	      //  45
        "",	      //  46
        "",	      //  47
        "",	      //  48
        "",	      //  49
        "Datatier",							//  DATA_TIER 50
        "Bie",								//  DATA_TIER_BIE 51
        "",	      //  52
        "",	      //  53
        "",	      //  54
        "",	      //  55
        "",	      //  56
        "",	      //  57
        "",	      //  58
        "",	      //  59
        "",	      //  60
        "",	      //  61
        "",	      //  62
        "",	      //  63
        "",	      //  64
        "",	      //  65
        "",	      //  66
        "",	      //  67
        "",	      //  68
        "",	      //  69
        "",	 //  70
        "",	 //  71
        "",	 //  72
        "",	 //  73
        "",	 //  74
        "",	 //  75
        "",	 //  76
        "",	 //  77
        "",	 //  78
        "",	 //  79
        "",	 //  80
        "",	 //  81
        "",	 //  82
        "",	 //  83
        "",	 //  84
        "",	 //  85
        "",	 //  86
        "",	 //  87
        "",	 //  88
        "",	 //  89
        "",	 //  90
        "",	 //  91
        "",	 //  92
        "",	 //  93
        "",	 //  94
        "",	 //  95
        "",	 //  96
        "messagetype",  //  MESSAGETYPE 97
        "",	 //  98
        "",	 //  99
        "",	 //  100
        "businesstier",  //  BUSINESSTIER 101
        "businesstierbuilder",  //  BUSINESSTIER_BUILDER 102 
        "",	 //  103  
        "",	 //  104  
        "",	 //  105  
        "CommandServices",  //  COMMAND_SERVICES  106      
        "",	 //  107  
        "",	 //  108 
		"", // 109				
		"sql", // SQL 110
		"xslt", // XSLT 111
    };
    /**
     * Relative paths, aligned index for index with the label table, so entry n describes the same
     * package as label n. Both tables must keep the same length and order because codes index them
     * directly. An empty entry marks a code with no path, and getFullClass returns an empty string
     * for it. Index 0 is the root prefix joined in front of every other non-empty entry.
     */
    private transient static final String m_packageClass [] = {
    		"jaltevio",    						//  GENERAL 0
    		"services",      						//  SERVICES  1
    		"services.IRepositoryServices",			//  REPOSITORY_SERVICES  2
    		"services.ClientServices",				//  CLIENT_SERVICES  3
    		"logictier.NCObjectType",				//  NC_OBJECT_TYPE  4
    		"services.jdbc",	 					//  JDBC_SERVICE  5
    		"admingui",								//  ADMINISTRATION_CONSOLE  6
    		"agentbuilder",				      		//  AGENT_BUILDER  7
    		"",   //  8
            "",	  //  9
            "",	  //  10
    		"persist",								//  PERSIST_MANAGER  11
    		"services.LogManager",					//  LOG_MANAGER  12
    		"accesscontrol",						//  ACCESS_CONTROLLER  13
    		"property.PropertyManager",				//  PROPERTY_MANAGER  14
            "dre",                              // DataRetrievalEngine 15	    		
    		"",	 //  16
    		"",	 //  17
    		"",	 //  18
    		"",										//  SOAP_SERVICES  19
    		"",	 //  20
    		"",	 //  21
    		"",	 //  22
    		"",										 //  23
    		"datatier.datasource",			            //  DATA_SOURCE  24
    		"datatier.datamapping",						//  DATA_MAPPING  25
    		"datatier.bie",			                    //  BIE 26
    		"",	 //  27
    		"",	 //  28                  
            "VBM",                                  //  VBM 29
    		"",	 //  30
    		"logictier.agent",			       			//  AGENT  31
    		"scheduling",								//  SCHEDULE  32
    		"",	 //  33
    		"",	 //  34
    		"logictier.message", 						//  MESSAGE  35
    		"logictier.message.attachment",			    //  ATTACHMENT  36
    		"",	 //  37
    		"",	 //  38
    		"",	 //  39
    		"logictier.recipient",						//  RECIPIENT  40
    		"logictier.dynamicrecipient",		   	    //  DYNAMIC_RECIPIENT  41
    		"",	 //  42          
    		"",	 //  43
            "",	 //  44
            "",	 //  45
            "",	 //  46
            "",	 //  47
            "",	 //  48
            "",	 //  49
    		"datatier",							        //  DATA_TIER  50
    		"bie",							            //  DATA_TIER_BIE  51
    		"",	 //  52
    		"",	 //  53
    		"",	 //  54
    		"",	 //  55
    		"",	 //  56
    		"",	 //  57
    		"",	 //  58
    		"",	 //  59
    		"",	 //  60
    		"",	 //  61
    		"",	 //  62
    		"",	 //  63
    		"",	 //  64
    		"",	 //  65
    		"",	 //  66
    		"",	 //  67
    		"",	 //  68
    		"",	 //  69
    		"",	 //  70
    		"",	 //  71
    		"",	 //  72
    		"",	 //  73
    		"",	 //  74
    		"",	 //  75
    		"",	 //  76
    		"",	 //  77
    		"",	 //  78
    		"",	 //  79
    		"",	 //  80
    		"",	 //  81
    		"",	 //  82
    		"",	 //  83
    		"",	 //  84
    		"",	 //  85
    		"",	 //  86
    		"",	 //  87
    		"",	 //  88
    		"",	 //  89
    		"",	 //  90
    		"",	 //  91
    		"",	 //  92
    		"",	 //  93
    		"",	 //  94
    		"",	 //  95
    		"",	 //  96
    		"messagetype",  //  MESSAGETYPE 97
    		"",	 //  98
    		"",	 //  99
    		"",	 //  100
    		"businesstier",	//  BUSINESSTIER  101    		
    		"businesstier.builder",	//  BUSINESSTIER_BUILDER  102                             
            "", //103
            "", //104
            "", //105
    		"commandservices",	//  COMMAND_SERVICES 106 
            "", //107
            "", //108
            "", //109
    		"sql", // SQL 110
    		"xslt", // XSLT 111
	};
    
	    // The constructor is private; the enumerated values are
    	// defined below as constants.
    	private int m_type;
        /**
         * Accepts any int without a range check; a code that is negative or not below the table
         * length builds an instance whose getLabel and getFullClass throw
         * ArrayIndexOutOfBoundsException.
         */
        private NCPackage(int type){
    		m_type = type;
    	}
    	/**
    	 * Each constant's code is its index in both tables; codes with empty labels, such as 8 to
    	 * 10, have no constant.
    	 */
    	public static final transient NCPackage GENERAL = new NCPackage(0);
    	public static final transient NCPackage SERVICES = new NCPackage(1);
    	public static final transient NCPackage REPOSITORY_SERVICES = new NCPackage(2);
    	public static final transient NCPackage CLIENT_SERVICES = new NCPackage(3);
    	public static final transient NCPackage NC_OBJECT_TYPE = new NCPackage(4);
    	public static final transient NCPackage JDBC_SERVICE = new NCPackage(5);
    	public static final transient NCPackage ADMINISTRATION_CONSOLE = new NCPackage(6);
    	public static final transient NCPackage AGENT_BUILDER = new NCPackage(7);
    	public static final transient NCPackage PERSIST_MANAGER = new NCPackage(11);	
    	public static final transient NCPackage LOG_MANAGER = new NCPackage(12);	
    	public static final transient NCPackage ACCESS_CONTROLLER = new NCPackage(13);	
    	public static final transient NCPackage PROPERTY_MANAGER = new NCPackage(14);	
        public static final transient NCPackage DRE = new NCPackage(15);    	
		/**
		 * SOAP_SERVICES has a label but an empty path entry, so its getFullClass returns an empty
		 * string.
		 */
		public static final transient NCPackage SOAP_SERVICES = new NCPackage(19);
		public static final transient NCPackage DATA_SOURCE = new NCPackage(24);
		public static final transient NCPackage DATA_MAPPING = new NCPackage(25);
		/**
		 * BIE (26, label BusinessInformationEntity) is not DATA_TIER_BIE (51, label Bie); valueOf
		 * of bie gives code 51.
		 */
		public static final transient NCPackage BIE = new NCPackage(26);
		public static final transient NCPackage VBM = new NCPackage(29);
    	public static final transient NCPackage AGENT = new NCPackage(31);
    	public static final transient NCPackage SCHEDULE = new NCPackage(32);
    	public static final transient NCPackage MESSAGE = new NCPackage(35);	
    	public static final transient NCPackage ATTACHMENT = new NCPackage(36);	
    	public static final transient NCPackage RECIPIENT = new NCPackage(40);	
    	public static final transient NCPackage DYNAMIC_RECIPIENT = new NCPackage(41);
		public static final transient NCPackage DATA_TIER = new NCPackage(50);
		/**
		 * The path entry for DATA_TIER_BIE is bie, so its full path is jaltevio.bie, not the
		 * jaltevio.datatier.bie of BIE.
		 */
		public static final transient NCPackage DATA_TIER_BIE = new NCPackage(51);
    	public static final transient NCPackage MESSAGETYPE = new NCPackage(97);
    	public static final transient NCPackage BUSINESSTIER = new NCPackage(101);
    	public static final transient NCPackage BUSINESSTIER_BUILDER = new NCPackage(102);
		public static final transient NCPackage COMMAND_SERVICES = new NCPackage(106);
		public static final transient NCPackage SQL = new NCPackage(110);
		/**
		 * The highest code, 111, is the last index of both tables; a new element needs entries
		 * appended to both tables at its code.
		 */
		public static final transient NCPackage XSLT = new NCPackage(111);
		
    //////////////////////////////////////////////////////////////////////
    // Be a good java citizen
    //////////////////////////////////////////////////////////////////////
    public boolean equals (Object obj)
    {
        // null and objects of other types are never equal; two instances are equal exactly when
        // their codes match, however they were created.
        if (null == (Object)obj)
        {
            return false;
        }

        if (!((Object)obj instanceof NCPackage))
        {
            return false;
        }
        int theOtherValue = ((NCPackage)obj).m_type;
        return m_type == theOtherValue;
    }

    public int hashCode ()
    {
        // The code itself is the hash, which agrees with equals and is unique per code.
        return m_type;
    }


    //////////////////////////////////////////////////////////////////////
    // Public interface
    //////////////////////////////////////////////////////////////////////
    
    /**
     * Returns the Java fully qualified name for the class that
     * uses this NCPackage for logging.
     */
    public String getFullClass() 
    {
    	StringBuffer sbuf = new StringBuffer ();
    	// hashCode returns m_type, so x is this element's code, used as the table index.
    	int x = hashCode();
    	String str = m_packageClass[x];
    	// Code 0 returns the root entry alone and an empty path returns empty, so no prefix with a
    	// trailing dot is ever returned; for MESSAGE (35) the result is
    	// jaltevio.logictier.message.
    	if ( (x == 0) || str.equals("") )
    		return str;
    	// The root comes from the table rather than a literal, so changing index 0 changes every
    	// full path.
    	sbuf.append(m_packageClass[0]);
    	sbuf.append('.');
    	sbuf.append(m_packageClass[x]);
    	return sbuf.toString();
    }
    
    /**
     * Returns the Java fully qualified name for the entry
     * which can be found by the given index
     */
    public static String getFullClass(int x) 
    {
    	StringBuffer sbuf = new StringBuffer ();
    	// An index outside the table throws ArrayIndexOutOfBoundsException; inside it, the result
    	// matches the instance method, for example index 24 gives jaltevio.datatier.datasource.
    	String str = m_packageClass[x];
    	if ( (x == 0) || str.equals("") )
    		return str;
    	sbuf.append(m_packageClass[0]);
    	sbuf.append('.');
    	sbuf.append(m_packageClass[x]);
    	return sbuf.toString();
    }

    /**
     * Return the name of the package this element represents
     *
     * @return the name of the package
     */
    public String getLabel() 
    {
    	// For AGENT_BUILDER (7) this is agentbuilder; codes without a label give an empty string.
    	return m_packageNames[m_type];
    }

    /**
     * Given an index, return the name of the package it represents
     *
     * @return the name of the package
     */
    public static String getLabel(int x) 
    {
    	// The index is not checked: a value outside the label table throws
    	// ArrayIndexOutOfBoundsException.
    	return m_packageNames[x];
    }

    /**
     * Take in a String and return a matching NCPackage
     * 
     * @param anStr the name of the package
     * @return the package type that corresponds to this name, or GENERAL
     * if no match was found
     */
    public static NCPackage valueOf (String anStr) 
    {
    	// GENERAL is the fallback for null, empty and unmatched names, so the result alone cannot
    	// tell an unknown label from the root label Jaltevio.
    	NCPackage theObj = GENERAL;
    	if (anStr == null)
    		return theObj;
    	if (anStr.length() <= 0)
    		return theObj;
    	// Linear search where the first match wins; empty table entries never match because empty
    	// input was already rejected.
    	for (int theCounter = 0 ; theCounter < m_packageNames.length ; theCounter++)
    	{
    		// Case is ignored, so schedule and SCHEDULE both find code 32.
    		if (anStr.equalsIgnoreCase(m_packageNames[theCounter]))
    		{
    			// A new instance is built for the found code; it equals the constant with that
    			// code but is a different object, so callers must compare with equals rather than
    			// ==.
    			theObj = new NCPackage(theCounter);
    			return theObj;
    		}
    		
    	}
    	return theObj;
    }
	
}
