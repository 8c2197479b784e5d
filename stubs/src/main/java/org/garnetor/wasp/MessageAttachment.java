// Stand-in for the host server runtime: the older name of the message attachment type.
package org.garnetor.wasp;

public class MessageAttachment extends org.garnetor.wasp.types.MessageAttachment {
}
