/*
 * Finds assertion providers by three keys: XML bean schema type, assertion class and assertion
 * QName. init fills all three maps from a configured list of provider class names, and it must run
 * before any other method, because the maps are null until then. createAssertion and createXmlBean
 * hand the conversion to the matched provider and throw IllegalStateException when no provider
 * matches. The two getProvider methods return null in that case instead.
 */
package com.ixretia.wsm.assertions.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionFactory;
import com.ixretia.wsm.assertions.AssertionProvider;
import com.ixretia.wsm.assertions.ConfigDataFormatException;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.ixretia.logging.Category;

/**
 * Primary implementation of {@link AssertionFactory}.
 */
public class AssertionFactoryImpl extends AssertionFactory {
	private static final Category log = Category
			.getCategory(AssertionFactoryImpl.class.getName());

	private Map schemaType2AssertionProvider;

	private Map assertion2AssertionProvider;

	private Map qname2AssertionProvider;

	public Assertion createAssertion(
		GovernanceAssertionBase assertionAsXmlBean)
			throws ConfigDataFormatException
	{
		// The key is the bean's runtime schemaType(), which must equal the type some provider
		// reported at registration.
		AssertionProvider assertionProvider = (AssertionProvider) schemaType2AssertionProvider
				.get(assertionAsXmlBean.schemaType());

		if (assertionProvider != null) 
			return assertionProvider.createAssertion(assertionAsXmlBean);
		else
			throw new IllegalStateException(
				"unsupported XML bean passed, no assertion provider found, adjusting config might help");
	}

	public GovernanceAssertionBase createXmlBean(Assertion assertion)
	{
		// Class objects match only exactly, so an instance of a subclass of a registered assertion
		// class finds no provider.
		AssertionProvider assertionProvider = (AssertionProvider) assertion2AssertionProvider
				.get(assertion.getClass());

		if (assertionProvider != null) return assertionProvider.createXmlBean(assertion);
		else
			throw new IllegalStateException(
				"unsupported XML bean passed, no assertion provider found, adjusting config might help");
	}

	public AssertionProvider getProviderForSchemaType(SchemaType schemaType)
	{
		return (AssertionProvider) schemaType2AssertionProvider.get(schemaType);
	}

	public AssertionProvider getProviderForAssertionName(QName assertionQName)
	{
		return (AssertionProvider) qname2AssertionProvider.get(assertionQName);
	}

	/**
	 * Each map keeps the last provider put under a key. Two providers sharing a schema type but
	 * not a QName therefore leave the maps pointing at different providers.
	 */
	protected void registerAssertionProvider(
		AssertionProvider assertionProvider)
	{
		schemaType2AssertionProvider.put(assertionProvider.getSchemaType(),
			assertionProvider);
		assertion2AssertionProvider.put(assertionProvider.getAssertionClass(),
			assertionProvider);
		qname2AssertionProvider.put(assertionProvider.getAssertionName(),
			assertionProvider);
	}

	public void init(AssertionFactoryConfig config)
	{
		// Fresh maps on every call, so calling init again drops all earlier registrations.
		schemaType2AssertionProvider = new HashMap();
		assertion2AssertionProvider = new HashMap();
		qname2AssertionProvider = new HashMap();

		String[] assertionProviders = config.getAssertionProvider();
		for (int i = 0; i < assertionProviders.length; i++)
		{
			String assertionProviderClassname = assertionProviders[i];
			try
			{
				// Each class needs an accessible no-argument constructor. A class that is not an
				// AssertionProvider throws ClassCastException, which no catch below handles, so
				// init stops there.
				registerAssertionProvider((AssertionProvider) Class.forName(
					assertionProviderClassname).newInstance());
			}
			catch (InstantiationException e)
			{
				// A provider that cannot be loaded or instantiated is logged and skipped, and the
				// loop goes on with the rest of the list.
				log.error(
					"unable to initialize assertion provider '"
							+ assertionProviderClassname + "', ignoring", e);
			}
			catch (IllegalAccessException e)
			{
				log.error(
					"unable to initialize assertion provider '"
							+ assertionProviderClassname + "', ignoring", e);
			}
			catch (ClassNotFoundException e)
			{
				log.error(
					"unable to initialize assertion provider '"
							+ assertionProviderClassname + "', ignoring", e);
			}
		}
	}
}
