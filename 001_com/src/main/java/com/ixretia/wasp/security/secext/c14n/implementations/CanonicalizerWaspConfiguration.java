package com.ixretia.wasp.security.secext.c14n.implementations;

import java.io.IOException;

/**
 * Special canonicalizer used by Ixretia WASP in configuration processors
 * to be able to have two truly equal documents. Text consisting only of
 * whitespace is dropped; any other text is written out in full.
 */
public class CanonicalizerWaspConfiguration extends Canonicalizer20010315Excl
{
   public final static String ALGORITHM_URI = "wasp:configuration";

   public CanonicalizerWaspConfiguration()
   {
      super(false);  // never comments
   }

   void outputTextToWriter(final String text) throws IOException
   {
      final int length = text.length();

      // skip whitespace at first characters
      int i = 0;
      while (i < length && Character.isWhitespace(text.charAt(i))) {
          i++;
      }

      // If every character was whitespace, i equals length here, so the loop below writes nothing.
      // For example, "\n  " gives no output, while " a " is written whole.
      if (i < length) {
          // text contains non-whitespace, so output it from the beginning
          i=0;
      }

      for ( /* i has been previously initialized */ ; i < length; i++) {
         final char c = text.charAt(i);

         switch (c) {

            case '&' :
               _writer.write("&amp;".getBytes("UTF8"));
               break;

            case '<' :
               _writer.write("&lt;".getBytes("UTF8"));
               break;

            case '>' :
               _writer.write("&gt;".getBytes("UTF8"));
               break;

            // A raw carriage return would be turned into a line feed when the XML is parsed again,
            // so it is written as a character reference.
            case 0xD :
               _writer.write("&#xD;".getBytes("UTF8"));
               break;

            default :
               if (c < 0x80) {
                  _writer.write(c);
               } else {
                  final int end = (Character.isHighSurrogate(c) && i + 1 < length
                        && Character.isLowSurrogate(text.charAt(i + 1))) ? i + 2 : i + 1;
                  _writer.write(text.substring(i, end).getBytes("UTF8"));
                  i = end - 1;
               }
         }
      }
   }

   public final String engineGetURI()
   {
      return ALGORITHM_URI;
   }

   public final boolean engineGetIncludeComments()
   {
      return false;
   }
}
