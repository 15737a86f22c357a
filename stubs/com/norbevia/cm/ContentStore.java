// Stand-in for the content manager's content store: an in-memory tree of bus objects, read from a content file.
package com.norbevia.cm;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.ClassEnumProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The objects of the content manager stand-in, as a tree. The content file gives the start:
 * <pre>
 * &lt;contentStore&gt;
 *   &lt;directory&gt;
 *     &lt;account name="admin" password="admin" tenantID=""&gt; &lt;credential/&gt; &lt;/account&gt;
 *   &lt;/directory&gt;
 *   &lt;capability&gt;
 *     &lt;securedFunction name="canUseScheduling"&gt; &lt;grant account="admin" permissions="read execute traverse"/&gt; ...
 *   &lt;content&gt;
 *     &lt;folder name="Samples" owner="admin"&gt; &lt;grant .../&gt; &lt;report name="Revenue"/&gt; ...
 * </pre>
 * Each element is an object of the class of its name; "name" is its defaultName, "owner" names its owner account,
 * "storeID" fixes its store id, other attributes set string properties of its bus bean. A grant gives an account
 * permissions on the object and, unless they have grants of their own, on the objects below it.
 * <p>
 * Search paths: an account is <code>CAMID("name")</code>, another object its parent's path plus
 * <code>/class[@name='name']</code> (<code>/class</code> without a name). A search path is read as steps
 * separated by "/" ("//": any depth): <code>~</code> (the account of the session), <code>storeID("id")</code>,
 * <code>CAMID("name")</code>, <code>parent::*</code>, <code>*</code> or a class name, each with predicates
 * <code>[@property='value']</code>.
 */
public class ContentStore
{
	public static final String[] ALL_PERMISSIONS = { "read", "write", "execute", "setPolicy", "traverse" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private static final String BUS_PACKAGE = "com.norbevia.developer.schemas.bibus._3."; //$NON-NLS-1$
	private static final Pattern FUNCTION_STEP = Pattern.compile("(storeID|CAMID)\\((?:\"([^\"]*)\"|'([^']*)')\\)"); //$NON-NLS-1$
	private static final Pattern PREDICATE = Pattern.compile("\\[\\s*@(\\w+)\\s*=\\s*(?:'([^']*)'|\"([^\"]*)\")\\s*\\]"); //$NON-NLS-1$

	/** One object of the store. */
	static class Node
	{
		final String m_class;
		final BaseClass m_object;
		final Node m_parent;
		final List<Node> m_children = new ArrayList<Node>();
		/** permissions by account name */
		final Map<String, Set<String>> m_grants = new LinkedHashMap<String, Set<String>>();
		String m_password;

		Node(String cls, BaseClass object, Node parent)
		{
			m_class = cls;
			m_object = object;
			m_parent = parent;
		}

		String getName()
		{
			return m_object.getDefaultName() == null ? null : m_object.getDefaultName().getValue();
		}

		String getStoreID()
		{
			return m_object.getStoreID().getValue().get_value();
		}

		String getSearchPath()
		{
			return m_object.getSearchPath().getValue();
		}
	}

	private final Node m_root = new Node("root", new BaseClass(), null); //$NON-NLS-1$

	/**
	 * @param contentFile the content file to start from, null for an empty store
	 */
	public ContentStore(File contentFile) throws DocumentException
	{
		if (contentFile != null)
		{
			Document document = new SAXReader().read(contentFile);
			for (Iterator<?> it = document.getRootElement().elementIterator(); it.hasNext();)
			{
				load((Element) it.next(), m_root);
			}
		}
	}

	private void load(Element element, Node parent)
	{
		BaseClass object = newObject(element.getName());
		for (Iterator<?> it = element.attributeIterator(); it.hasNext();)
		{
			org.dom4j.Attribute attribute = (org.dom4j.Attribute) it.next();
			String name = attribute.getName();
			if ("name".equals(name)) //$NON-NLS-1$
			{
				object.setDefaultName(tokenProp(attribute.getValue()));
			}
			else if ("storeID".equals(name)) //$NON-NLS-1$
			{
				object.setStoreID(guidProp(attribute.getValue()));
			}
			else if (!"owner".equals(name) && !"password".equals(name)) //$NON-NLS-1$ //$NON-NLS-2$
			{
				setStringProperty(object, name, attribute.getValue());
			}
		}
		Node node = add(parent, element.getName(), object, findAccount(element.attributeValue("owner"))); //$NON-NLS-1$
		node.m_password = element.attributeValue("password"); //$NON-NLS-1$
		for (Iterator<?> it = element.elementIterator(); it.hasNext();)
		{
			Element child = (Element) it.next();
			if ("grant".equals(child.getName())) //$NON-NLS-1$
			{
				node.m_grants.put(child.attributeValue("account"), //$NON-NLS-1$
					new LinkedHashSet<String>(Arrays.asList(child.attributeValue("permissions", "").trim().split("\\s+")))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			else
			{
				load(child, node);
			}
		}
	}

	/**
	 * Adds an object under the parent: it gets a store id (unless it has one), its class, its search path and its owner.
	 */
	synchronized Node add(Node parent, String cls, BaseClass object, Node owner)
	{
		if (object.getStoreID() == null || object.getStoreID().getValue() == null)
		{
			object.setStoreID(guidProp("i" + UUID.randomUUID().toString().replace("-", ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		ClassEnumProp classProp = new ClassEnumProp();
		classProp.setValue(ClassEnum.fromString(cls));
		object.setObjectClass(classProp);
		Node node = new Node(cls, object, parent);
		object.setSearchPath(stringProp(searchPath(node)));
		if (owner != null)
		{
			BaseClassArrayProp ownerProp = new BaseClassArrayProp();
			ownerProp.setValue(new BaseClass[] { reference(owner) });
			object.setOwner(ownerProp);
		}
		parent.m_children.add(node);
		return node;
	}

	private String searchPath(Node node)
	{
		String name = node.getName();
		if ("account".equals(node.m_class)) //$NON-NLS-1$
		{
			return "CAMID(\"" + name + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
		String parentPath = node.m_parent == m_root ? "" : node.m_parent.getSearchPath(); //$NON-NLS-1$
		if (name != null)
		{
			return parentPath + "/" + node.m_class + "[@name='" + name + "']"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (Node sibling : node.m_parent.m_children)
		{
			if (sibling.m_class.equals(node.m_class))
			{
				// a second unnamed object of the class is known by its store id
				return "storeID(\"" + node.getStoreID() + "\")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return parentPath + "/" + node.m_class; //$NON-NLS-1$
	}

	/**
	 * @return an empty bus bean for an object of the class (BaseClass for the classes without a bean of their own)
	 */
	static BaseClass newObject(String cls)
	{
		try
		{
			Class<?> beanClass = Class.forName(BUS_PACKAGE + Character.toUpperCase(cls.charAt(0)) + cls.substring(1));
			if (BaseClass.class.isAssignableFrom(beanClass))
			{
				return (BaseClass) beanClass.getConstructor().newInstance();
			}
		}
		catch (ReflectiveOperationException e)
		{
			// no bean of its own
		}
		return new BaseClass();
	}

	/**
	 * @return the class of a bus object: its objectClass, else the name of its bean
	 */
	static String classOf(BaseClass object)
	{
		if (object.getObjectClass() != null && object.getObjectClass().getValue() != null)
		{
			return object.getObjectClass().getValue().getValue();
		}
		return Introspector.decapitalize(object.getClass().getSimpleName());
	}

	/**
	 * @return the account of that name, null if none
	 */
	synchronized Node findAccount(String name)
	{
		if (name == null)
		{
			return null;
		}
		for (Node node : descendants(m_root))
		{
			if ("account".equals(node.m_class) && name.equals(node.getName())) //$NON-NLS-1$
			{
				return node;
			}
		}
		return null;
	}

	/**
	 * @return the objects the search path finds, as seen from the account (null: a trusted component, which sees all)
	 */
	synchronized List<Node> find(String searchPath, Node account)
	{
		List<Node> current = new ArrayList<Node>();
		current.add(m_root);
		boolean descendant = false;
		List<String> steps = split(searchPath == null ? "" : searchPath.trim()); //$NON-NLS-1$
		for (int i = 0; i < steps.size(); i++)
		{
			String step = steps.get(i);
			if (step.length() == 0)
			{
				// "//" (or a leading "/"): the next step looks at any depth
				descendant = i > 0;
				continue;
			}
			current = step(current, step, descendant, i == 0, account);
			descendant = false;
		}
		List<Node> found = new ArrayList<Node>();
		for (Node node : current)
		{
			if (node != m_root && !found.contains(node) && (account == null || permissionsOf(node, account).contains("read"))) //$NON-NLS-1$
			{
				found.add(node);
			}
		}
		return found;
	}

	private List<Node> step(List<Node> current, String step, boolean descendant, boolean first, Node account)
	{
		int bracket = step.indexOf('[');
		String test = bracket < 0 ? step : step.substring(0, bracket);
		List<Node> next = new ArrayList<Node>();
		Matcher function = FUNCTION_STEP.matcher(test);
		if (first && "~".equals(test)) //$NON-NLS-1$
		{
			if (account != null)
			{
				next.add(account);
			}
		}
		else if (first && function.matches())
		{
			for (Node node : descendants(m_root))
			{
				String id = function.group(2) != null ? function.group(2) : function.group(3);
				if ("storeID".equals(function.group(1)) ? node.getStoreID().equals(id) //$NON-NLS-1$
					: "account".equals(node.m_class) && id.equals(node.getName())) //$NON-NLS-1$
				{
					next.add(node);
				}
			}
		}
		else if ("parent::*".equals(test) || "..".equals(test)) //$NON-NLS-1$ //$NON-NLS-2$
		{
			for (Node node : current)
			{
				if (node.m_parent != null && node.m_parent != m_root && !next.contains(node.m_parent))
				{
					next.add(node.m_parent);
				}
			}
		}
		else
		{
			for (Node node : current)
			{
				for (Node candidate : descendant ? descendants(node) : node.m_children)
				{
					if (("*".equals(test) || candidate.m_class.equals(test)) && !next.contains(candidate)) //$NON-NLS-1$
					{
						next.add(candidate);
					}
				}
			}
		}
		if (bracket >= 0)
		{
			Matcher predicate = PREDICATE.matcher(step.substring(bracket));
			while (predicate.find())
			{
				String value = predicate.group(2) != null ? predicate.group(2) : predicate.group(3);
				for (Iterator<Node> it = next.iterator(); it.hasNext();)
				{
					if (!value.equals(propertyText(it.next().m_object, predicate.group(1))))
					{
						it.remove();
					}
				}
			}
		}
		return next;
	}

	/**
	 * @return the steps of a search path: split at the "/" outside quotes, brackets and parentheses
	 */
	private static List<String> split(String path)
	{
		List<String> steps = new ArrayList<String>();
		StringBuilder step = new StringBuilder();
		int depth = 0;
		char quote = 0;
		for (int i = 0; i < path.length(); i++)
		{
			char c = path.charAt(i);
			if (quote != 0)
			{
				quote = c == quote ? 0 : quote;
			}
			else if (c == '\'' || c == '"')
			{
				quote = c;
			}
			else if (c == '[' || c == '(')
			{
				depth++;
			}
			else if (c == ']' || c == ')')
			{
				depth--;
			}
			else if (c == '/' && depth == 0)
			{
				steps.add(step.toString().trim());
				step.setLength(0);
				continue;
			}
			step.append(c);
		}
		steps.add(step.toString().trim());
		return steps;
	}

	private static List<Node> descendants(Node node)
	{
		List<Node> all = new ArrayList<Node>();
		for (Node child : node.m_children)
		{
			all.add(child);
			all.addAll(descendants(child));
		}
		return all;
	}

	/**
	 * @return the permissions the account has on the object: the grants of the object or of its nearest
	 *         ancestor with grants; an account has all permissions on itself and on what it owns
	 */
	synchronized Set<String> permissionsOf(Node node, Node account)
	{
		if (isOwnedBy(node, account))
		{
			return new LinkedHashSet<String>(Arrays.asList(ALL_PERMISSIONS));
		}
		for (Node n = node; n != null; n = n.m_parent)
		{
			if (!n.m_grants.isEmpty())
			{
				Set<String> granted = n.m_grants.get(account.getName());
				return granted == null ? new LinkedHashSet<String>() : granted;
			}
		}
		return new LinkedHashSet<String>();
	}

	private static boolean isOwnedBy(Node node, Node account)
	{
		for (Node n = node; n != null; n = n.m_parent)
		{
			if (n == account)
			{
				return true;
			}
		}
		BaseClassArrayProp owner = node.m_object.getOwner();
		return owner != null && owner.getValue() != null && owner.getValue().length > 0 && owner.getValue()[0].getStoreID() != null
			&& account.getStoreID().equals(owner.getValue()[0].getStoreID().getValue().get_value());
	}

	/**
	 * @return a copy of the object with the properties asked for (all if none are named), as the account sees it
	 */
	synchronized BaseClass view(Node node, PropEnum[] properties, Node account)
	{
		BaseClass view = newObject(node.m_class);
		Map<String, PropertyDescriptor> props = properties(node.m_object.getClass());
		List<String> names = new ArrayList<String>();
		boolean all = properties == null || properties.length == 0;
		if (all)
		{
			names.addAll(props.keySet());
		}
		else
		{
			for (int i = 0; i < properties.length; i++)
			{
				names.add(properties[i].getValue());
			}
		}
		for (String name : names)
		{
			PropertyDescriptor pd = props.get(name);
			if ("permissions".equals(name)) //$NON-NLS-1$
			{
				NmtokenArrayProp permissions = new NmtokenArrayProp();
				Set<String> granted = account == null ? new LinkedHashSet<String>(Arrays.asList(ALL_PERMISSIONS)) : permissionsOf(node, account);
				permissions.setValue(granted.toArray(new String[granted.size()]));
				view.setPermissions(permissions);
			}
			else if ("parent".equals(name)) //$NON-NLS-1$
			{
				if (node.m_parent != m_root)
				{
					BaseClassArrayProp parent = new BaseClassArrayProp();
					parent.setValue(new BaseClass[] { reference(node.m_parent) });
					view.setParent(parent);
				}
			}
			else if (pd != null)
			{
				try
				{
					Object value = pd.getReadMethod().invoke(node.m_object);
					if (value == null && !all)
					{
						// a property asked for and not set comes back with no value
						value = pd.getPropertyType().getDeclaredConstructor().newInstance();
					}
					pd.getWriteMethod().invoke(view, value);
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}
			}
		}
		return view;
	}

	/**
	 * @return the object as named in a property of another: its class, store id, search path and name
	 */
	private static BaseClass reference(Node node)
	{
		BaseClass reference = newObject(node.m_class);
		reference.setObjectClass(node.m_object.getObjectClass());
		reference.setStoreID(node.m_object.getStoreID());
		reference.setSearchPath(node.m_object.getSearchPath());
		reference.setDefaultName(node.m_object.getDefaultName());
		return reference;
	}

	/**
	 * Sets the properties the update names (those not null) on the object; its class, store id, search path,
	 * parent and permissions stay.
	 */
	synchronized void update(Node node, BaseClass update)
	{
		Map<String, PropertyDescriptor> target = properties(node.m_object.getClass());
		for (PropertyDescriptor pd : properties(update.getClass()).values())
		{
			String name = pd.getName();
			if (name.equals("objectClass") || name.equals("storeID") || name.equals("searchPath") || name.equals("parent") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				|| name.equals("permissions") || !target.containsKey(name)) //$NON-NLS-1$
			{
				continue;
			}
			try
			{
				Object value = pd.getReadMethod().invoke(update);
				if (value != null)
				{
					target.get(name).getWriteMethod().invoke(node.m_object, value);
				}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * @return the value of the property as text ("name": the defaultName), null if it has none
	 */
	private static String propertyText(BaseClass object, String name)
	{
		PropertyDescriptor pd = properties(object.getClass()).get("name".equals(name) ? "defaultName" : name); //$NON-NLS-1$ //$NON-NLS-2$
		if (pd == null)
		{
			return null;
		}
		try
		{
			Object value = pd.getReadMethod().invoke(object);
			if (value != null)
			{
				PropertyDescriptor inner = properties(value.getClass()).get("value"); //$NON-NLS-1$
				value = inner == null ? value : inner.getReadMethod().invoke(value);
			}
			if (value instanceof Guid)
			{
				value = ((Guid) value).get_value();
			}
			return value == null ? null : String.valueOf(value);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void setStringProperty(BaseClass object, String name, String value)
	{
		PropertyDescriptor pd = properties(object.getClass()).get(name);
		if (pd == null || pd.getPropertyType() != StringProp.class)
		{
			throw new IllegalArgumentException("A " + classOf(object) + " has no text property " + name + "."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		try
		{
			pd.getWriteMethod().invoke(object, stringProp(value));
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, PropertyDescriptor> properties(Class<?> cls)
	{
		Map<String, PropertyDescriptor> props = new LinkedHashMap<String, PropertyDescriptor>();
		try
		{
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
		return props;
	}

	static StringProp stringProp(String value)
	{
		StringProp prop = new StringProp();
		prop.setValue(value);
		return prop;
	}

	private static TokenProp tokenProp(String value)
	{
		TokenProp prop = new TokenProp();
		prop.setValue(value);
		return prop;
	}

	private static GuidProp guidProp(String value)
	{
		GuidProp prop = new GuidProp();
		prop.setValue(new Guid(value));
		return prop;
	}
}
