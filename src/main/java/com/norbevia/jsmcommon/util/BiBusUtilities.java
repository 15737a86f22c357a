package com.norbevia.jsmcommon.util;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.pogo.pdk.BIBusEnvelope;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.axis.AxisFault;
import org.apache.axis.MessageContext;
import org.apache.axis.message.SOAPEnvelope;
import org.apache.axis.message.SOAPHeaderElement;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.DOMReader;

/**
 * The bus header of requests: reading it from and writing it to SOAP envelopes, copying it and
 * reading values from it.
 * <p>
 * A bus bean is written as an element whose children are its properties (unqualified, named as
 * the properties), simple values as text, enumerations as their value, arrays as "item"
 * children; a value whose class is not the declared one carries xsi:type="bus:name".
 */
public final class BiBusUtilities
{
	private static final String BUS_PACKAGE = "com.norbevia.developer.schemas.bibus._3."; //$NON-NLS-1$
	private static final QName BIBUS_HEADER = new QName("biBusHeader", BIBusEnvelope.NS_BUS); //$NON-NLS-1$
	private static final QName XSI_TYPE = new QName("type", BIBusEnvelope.NS_XSI); //$NON-NLS-1$
	private static final QName XSI_NIL = new QName("nil", BIBusEnvelope.NS_XSI); //$NON-NLS-1$
	private static final String ITEM = "item"; //$NON-NLS-1$

	/**
	 * Property cache per bean class, shared by all threads. It is guarded by locking the map
	 * itself in properties(), and entries are never removed.
	 */
	private static final Map<Class<?>, Map<String, PropertyDescriptor>> s_properties = new HashMap<Class<?>, Map<String, PropertyDescriptor>>();

	private BiBusUtilities()
	{
	}

	/**
	 * @return the bus header of the SOAP request being served on this thread, null if it has none
	 * @throws AxisFault if no request is being served or its header cannot be read
	 */
	public static BiBusHeader extractBiBusHeader() throws AxisFault
	{
		// The Axis context belongs to the current thread and is null outside a request being
		// served.
		MessageContext context = MessageContext.getCurrentContext();
		if (context == null || context.getRequestMessage() == null)
		{
			throw new AxisFault("No SOAP request is being served on this thread."); //$NON-NLS-1$
		}
		try
		{
			SOAPEnvelope envelope = context.getRequestMessage().getSOAPEnvelope();
			SOAPHeaderElement header = envelope.getHeaderByName(BIBusEnvelope.NS_BUS.getURI(), BIBUS_HEADER.getName());
			if (header == null)
			{
				return null;
			}
			// Converted from DOM to dom4j so that readValue can walk the header.
			Element element = new DOMReader().read(header.getAsDocument()).getRootElement();
			return (BiBusHeader) readValue(element, BiBusHeader.class);
		}
		catch (AxisFault e)
		{
			// Rethrown as is, so that makeFault below does not wrap it again.
			throw e;
		}
		catch (Exception e)
		{
			throw AxisFault.makeFault(e);
		}
	}

	/**
	 * @return the bus header of the envelope, null if it has none
	 */
	public static BiBusHeader retrieveHeader(BIBusEnvelope envelope)
	{
		Element element = envelope.getHeader().element(BIBUS_HEADER);
		return element == null ? null : (BiBusHeader) readValue(element, BiBusHeader.class);
	}

	/**
	 * @return a new envelope whose header carries the given bus header
	 */
	public static BIBusEnvelope getHeadedEnvelope(BiBusHeader header)
	{
		BIBusEnvelope envelope = new BIBusEnvelope();
		if (header != null)
		{
			Element element = envelope.getHeader().addElement(BIBUS_HEADER);
			// writeProperties is called directly here, so writeContent's typing does not apply;
			// the root type is written by hand.
			element.addAttribute(XSI_TYPE, "bus:biBusHeader"); //$NON-NLS-1$
			writeProperties(element, header);
		}
		return envelope;
	}

	/**
	 * @return the name of the operation in the envelope's body, null if the body is empty
	 */
	public static String getOperation(BIBusEnvelope envelope)
	{
		Iterator<?> it = envelope.getBody().elementIterator();
		// Only the first body element counts.
		return it.hasNext() ? ((Element) it.next()).getName() : null;
	}

	/**
	 * @return an independent copy of the header, null for null
	 */
	public static BiBusHeader getDeepCopy(BiBusHeader header)
	{
		return (BiBusHeader) ObjectCopyUtil.deepCopy(header);
	}

	/**
	 * @return the value of the form field variable of the header's session, null if it has none
	 */
	public static String getFormFieldVar(BiBusHeader header, String name)
	{
		Object session = header == null ? null : header.getHdrSession();
		// The instanceof test also rejects a null session.
		if (!(session instanceof HdrSession) || ((HdrSession) session).getFormFieldVars() == null)
		{
			return null;
		}
		FormFieldVar[] vars = ((HdrSession) session).getFormFieldVars();
		for (int i = 0; i < vars.length; i++)
		{
			// The name must be non-null once any variable is present. Matching is case-sensitive,
			// and the first match wins.
			if (vars[i] != null && name.equals(vars[i].getName()))
			{
				return vars[i].getValue();
			}
		}
		return null;
	}

	/**
	 * @return true if the header names a credential (CAM/CAMCredentialPath)
	 */
	public static boolean hasCredentialPath(BiBusHeader header)
	{
		CAM cam = header == null ? null : header.getCAM();
		// An empty path counts as no credential.
		return cam != null && cam.getCAMCredentialPath() != null && cam.getCAMCredentialPath().length() > 0;
	}

	/**
	 * Routes the requests made with the headers to the server group of the object. This dispatcher
	 * has one server group, which serves every object: any server group the header names is removed.
	 */
	public static void setRoutingServerGroup(SearchPathSingleObject path, JobBiBusHeaders headers)
	{
		headers.getBiBusHeader().setRouting(null);
	}

	/**
	 * @return an element of the given name holding the value, written as the bus writes beans
	 */
	static Element toElement(String name, Object value)
	{
		Element element = DocumentHelper.createElement(name);
		// A null value is written as xsi:nil="true".
		writeContent(element, value, value == null ? Object.class : value.getClass());
		return element;
	}

	private static void writeProperties(Element element, Object bean)
	{
		// Only properties with both a getter and a setter are written, in HashMap order rather
		// than declaration order. Null properties are left out, not written as nil.
		for (PropertyDescriptor pd : properties(bean.getClass()).values())
		{
			Object value;
			try
			{
				value = pd.getReadMethod().invoke(bean);
			}
			catch (IllegalAccessException e)
			{
				throw new IllegalStateException(e);
			}
			catch (InvocationTargetException e)
			{
				throw new IllegalStateException(e.getCause());
			}
			if (value != null)
			{
				writeContent(element.addElement(pd.getName()), value, pd.getPropertyType());
			}
		}
	}

	private static void writeContent(Element element, Object value, Class<?> declared)
	{
		if (value == null)
		{
			element.addAttribute(XSI_NIL, "true"); //$NON-NLS-1$
			return;
		}
		Class<?> cls = value.getClass();
		// xsi:type is written only for a bus class that differs from the declared one and is not
		// an array. Introspector.decapitalize turns SearchPathSingleObject into
		// bus:searchPathSingleObject but leaves CAM as CAM; typeOf upper-cases the first letter to
		// reverse this.
		if (cls != declared && cls.getName().startsWith(BUS_PACKAGE) && !cls.isArray())
		{
			element.addAttribute(XSI_TYPE, "bus:" + Introspector.decapitalize(cls.getSimpleName())); //$NON-NLS-1$
		}
		// This must come before the array branch, so bytes become one Base64 text rather than item
		// children.
		if (value instanceof byte[])
		{
			element.setText(Base64.getEncoder().encodeToString((byte[]) value));
		}
		else if (cls.isArray())
		{
			for (int i = 0; i < Array.getLength(value); i++)
			{
				// Items are declared as the component type, so only subclassed entries get
				// xsi:type. Null entries are written as nil.
				writeContent(element.addElement(ITEM), Array.get(value, i), cls.getComponentType());
			}
		}
		else if (value instanceof Calendar)
		{
			// Written as an ISO-8601 UTC instant, so the calendar's time zone is not kept.
			// Calendar and Date must be tested before isSimple.
			element.setText(((Calendar) value).toInstant().toString());
		}
		else if (value instanceof Date)
		{
			element.setText(((Date) value).toInstant().toString());
		}
		else if (isSimple(cls))
		{
			element.setText(String.valueOf(value));
		}
		else if (enumFactory(cls) != null)
		{
			// Enumerations are written as getValue() and read back through fromString.
			element.setText(String.valueOf(invoke(enumValueGetter(cls), value)));
		}
		else
		{
			writeProperties(element, value);
		}
	}

	private static Object readValue(Element element, Class<?> declared)
	{
		// The href is resolved first, so nil, type and content all come from the referenced
		// element.
		element = resolveHref(element);
		if ("true".equals(element.attributeValue(XSI_NIL))) //$NON-NLS-1$
		{
			return null;
		}
		Class<?> cls = typeOf(element, declared);
		String text = element.getText();
		if (cls == byte[].class)
		{
			// Surrounding whitespace is trimmed because the basic Base64 decoder rejects it.
			return Base64.getDecoder().decode(text.trim());
		}
		if (cls.isArray())
		{
			// Every child counts as an item, whatever its name. An element without children gives
			// an empty array, not null.
			List<Object> items = new ArrayList<Object>();
			for (Iterator<?> it = element.elementIterator(); it.hasNext();)
			{
				items.add(readValue((Element) it.next(), cls.getComponentType()));
			}
			Object array = Array.newInstance(cls.getComponentType(), items.size());
			for (int i = 0; i < items.size(); i++)
			{
				// Array.set unwraps for a primitive component type; a nil item in a primitive
				// array throws IllegalArgumentException.
				Array.set(array, i, items.get(i));
			}
			return array;
		}
		if (Calendar.class.isAssignableFrom(cls))
		{
			// Read back in UTC whatever zone was written; the instant is the same.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
			cal.setTimeInMillis(Instant.parse(text.trim()).toEpochMilli());
			return cal;
		}
		// Only Date itself is handled here, not its subclasses.
		if (cls == Date.class)
		{
			return Date.from(Instant.parse(text.trim()));
		}
		if (isSimple(cls))
		{
			return simpleValue(cls, text);
		}
		Method factory = enumFactory(cls);
		if (factory != null)
		{
			return invoke(factory, null, text.trim());
		}
		// Abstract, interface or Object types cannot be created, so their child elements are
		// dropped and only the text is kept.
		if (cls == Object.class || cls.isInterface() || Modifier.isAbstract(cls.getModifiers()))
		{
			// untyped content: its text
			return text;
		}
		Object bean;
		try
		{
			// A bean class needs a public no-argument constructor.
			bean = cls.getConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalArgumentException("Cannot create a " + cls.getName(), e); //$NON-NLS-1$
		}
		Map<String, PropertyDescriptor> props = properties(cls);
		for (Iterator<?> it = element.elementIterator(); it.hasNext();)
		{
			Element child = (Element) it.next();
			// Unknown children are ignored. Properties missing from the XML keep their constructor
			// defaults.
			PropertyDescriptor pd = props.get(child.getName());
			if (pd != null)
			{
				invoke(pd.getWriteMethod(), bean, readValue(child, pd.getPropertyType()));
			}
		}
		return bean;
	}

	/**
	 * A SOAP-encoded reference (href="#id") stands for the element of that id.
	 */
	private static Element resolveHref(Element element)
	{
		String href = element.attributeValue("href"); //$NON-NLS-1$
		// Only same-document references of the form "#id" are followed. A detached element or an
		// unknown id keeps the element itself.
		if (href == null || !href.startsWith("#") || element.getDocument() == null) //$NON-NLS-1$
		{
			return element;
		}
		Element target = findById(element.getDocument().getRootElement(), href.substring(1));
		return target == null ? element : target;
	}

	private static Element findById(Element element, String id)
	{
		// Depth-first search in document order, so the first element with this unqualified id
		// wins.
		if (id.equals(element.attributeValue("id"))) //$NON-NLS-1$
		{
			return element;
		}
		for (Iterator<?> it = element.elementIterator(); it.hasNext();)
		{
			Element found = findById((Element) it.next(), id);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static Class<?> typeOf(Element element, Class<?> declared)
	{
		Attribute type = element.attribute(XSI_TYPE);
		// Primitive declared types ignore xsi:type.
		if (type == null || declared.isPrimitive())
		{
			return declared;
		}
		String name = type.getValue();
		// Any namespace prefix is dropped. For example, "bus:searchPathSingleObject" resolves to
		// the class SearchPathSingleObject.
		name = name.substring(name.indexOf(':') + 1);
		try
		{
			Class<?> cls = Class.forName(BUS_PACKAGE + Character.toUpperCase(name.charAt(0)) + name.substring(1));
			// A type that is not assignable to the declared class, or not found, falls back to the
			// declared class.
			return declared.isAssignableFrom(cls) ? cls : declared;
		}
		catch (ClassNotFoundException e)
		{
			return declared;
		}
	}

	private static boolean isSimple(Class<?> cls)
	{
		return cls.isPrimitive() || cls == String.class || Number.class.isAssignableFrom(cls) || cls == Boolean.class
			|| cls == Character.class;
	}

	private static Object simpleValue(Class<?> cls, String text)
	{
		if (cls == String.class)
		{
			// Strings keep their text untrimmed; every other type is parsed from trimmed text.
			return text;
		}
		String t = text.trim();
		if (cls == int.class || cls == Integer.class)
		{
			return Integer.valueOf(t);
		}
		if (cls == long.class || cls == Long.class)
		{
			return Long.valueOf(t);
		}
		if (cls == short.class || cls == Short.class)
		{
			return Short.valueOf(t);
		}
		if (cls == byte.class || cls == Byte.class)
		{
			return Byte.valueOf(t);
		}
		if (cls == boolean.class || cls == Boolean.class)
		{
			// Any text other than "true" (ignoring case) gives false, without an error.
			return Boolean.valueOf(t);
		}
		if (cls == double.class || cls == Double.class)
		{
			return Double.valueOf(t);
		}
		if (cls == float.class || cls == Float.class)
		{
			return Float.valueOf(t);
		}
		if (cls == char.class || cls == Character.class)
		{
			// Only the first character counts; empty text makes charAt throw.
			return Character.valueOf(t.charAt(0));
		}
		if (cls == java.math.BigInteger.class)
		{
			return new java.math.BigInteger(t);
		}
		if (cls == java.math.BigDecimal.class)
		{
			return new java.math.BigDecimal(t);
		}
		// Other Number subclasses get the trimmed string, not a number.
		return t;
	}

	/**
	 * @return the static fromString(String) of an enumeration class of the bus, null for other classes
	 */
	private static Method enumFactory(Class<?> cls)
	{
		try
		{
			Method m = cls.getMethod("fromString", String.class); //$NON-NLS-1$
			// A class counts as an enumeration only if it has both a static fromString(String) and
			// getValue().
			return Modifier.isStatic(m.getModifiers()) && enumValueGetter(cls) != null ? m : null;
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Method enumValueGetter(Class<?> cls)
	{
		try
		{
			return cls.getMethod("getValue"); //$NON-NLS-1$
		}
		catch (NoSuchMethodException e)
		{
			return null;
		}
	}

	private static Object invoke(Method m, Object target, Object... args)
	{
		try
		{
			return m.invoke(target, args);
		}
		catch (IllegalAccessException e)
		{
			throw new IllegalStateException(e);
		}
		catch (InvocationTargetException e)
		{
			// The exception thrown by the invoked method is passed on as an
			// IllegalArgumentException.
			throw new IllegalArgumentException(e.getCause());
		}
	}

	/**
	 * @return the read/write properties of the bean class by name
	 */
	private static Map<String, PropertyDescriptor> properties(Class<?> cls)
	{
		synchronized (s_properties)
		{
			Map<String, PropertyDescriptor> props = s_properties.get(cls);
			if (props == null)
			{
				props = new HashMap<String, PropertyDescriptor>();
				try
				{
					// Stopping at Object leaves out getClass. Only read/write properties are kept,
					// matching the properties that writeProperties and readValue use.
					PropertyDescriptor[] pds = Introspector.getBeanInfo(cls, Object.class).getPropertyDescriptors();
					for (int i = 0; i < pds.length; i++)
					{
						if (pds[i].getReadMethod() != null && pds[i].getWriteMethod() != null)
						{
							props.put(pds[i].getName(), pds[i]);
						}
					}
				}
				catch (IntrospectionException e)
				{
					throw new IllegalArgumentException(e);
				}
				// A failed introspection is not cached, so the next call tries again.
				s_properties.put(cls, props);
			}
			return props;
		}
	}
}
