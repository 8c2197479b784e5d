/*
 * Declares how server preferences are read and written: callers pass a TaggedStructure and get a
 * TaggedStructure back, and failures surface as AdminServiceException. The tag templates shared by
 * both calls are defined here as constants.
 */
package org.ixretia.wasp.admin;

import org.ixretia.wasp.admin.preferences.TaggedStructure;
import org.ixretia.wasp.admin.preferences.TaggedValueTempl;

public interface ServerPreferences {

	public final static TaggedValueTempl tvPREFERENCES_TYPE = new TaggedValueTempl(
		"preferencesType", 6, null);

	public final static TaggedValueTempl tvPREFERENCES = new TaggedValueTempl(
		"preferences", 0, null);

	/**
	 * Unlike the two templates above, this one passes a non-null third argument and uses the
	 * four-argument constructor.
	 */
	public final static TaggedValueTempl tvRESULT_OK = new TaggedValueTempl(
            "result", 6, "Server Status", true);


	public TaggedStructure getServerPreferences(TaggedStructure request) throws AdminServiceException;

	public TaggedStructure setServerPreferences(TaggedStructure preferences) throws AdminServiceException;

}
