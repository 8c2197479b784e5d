<?xml version="1.0"?>
<!-- Outgoing: <new><value>..</value></new> goes back to the old form, stamped with the request path. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="xml" omit-xml-declaration="yes"/>
  <xsl:param name="PARAM_PATH"/>
  <xsl:template match="/new">
    <old path="{$PARAM_PATH}"><v><xsl:value-of select="value"/></v></old>
  </xsl:template>
</xsl:stylesheet>
