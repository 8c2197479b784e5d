/*
 * Base for assertion providers that holds the schema type, assertion class and QName used as
 * registration keys by the factory, and leaves creating assertions to subclasses. Turning an
 * assertion back into XML returns the bean the assertion was built from.
 */
package com.ixretia.wsm.assertions.impl;

import com.ixretia.schemas.ws.x2005.x04.policy.GovernanceAssertionBase;
import com.ixretia.wsm.assertions.Assertion;
import com.ixretia.wsm.assertions.AssertionProvider;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;

public abstract class AssertionProviderSkelet implements AssertionProvider {

	protected final SchemaType type;
	
	protected final Class assertionClass;
	
	protected final QName name;
	
	public AssertionProviderSkelet(SchemaType type, Class assertionClass, QName name){
		this.type = type;
		this.assertionClass = assertionClass;
		this.name = name;
	}
	
	public SchemaType getSchemaType() {
		return type;
	}

	public Class getAssertionClass() {
		return assertionClass;
	}
	
	public QName getAssertionName(){
		return name;
	}
	
	public GovernanceAssertionBase createXmlBean(Assertion assertion){
		// The assertion must be an AssertionSkelet, or the cast throws ClassCastException. The
		// returned bean is the same object the assertion holds.
		return ((AssertionSkelet)assertion).getAssertionAsXmlBean();
	}



}
