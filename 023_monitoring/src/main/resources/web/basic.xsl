<?xml version="1.0" encoding="UTF-8"?>
<!-- Shows any monitoring answer (message list, statistics, policy) as nested lists. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:output method="html"/>
  <xsl:template match="/">
    <html><body><ul><xsl:apply-templates select="*"/></ul></body></html>
  </xsl:template>
  <xsl:template match="*">
    <li>
      <b><xsl:value-of select="local-name()"/></b>
      <xsl:for-each select="@*"> <xsl:value-of select="concat(' ', local-name(), '=', .)"/></xsl:for-each>
      <xsl:if test="text()[normalize-space()]">: <xsl:value-of select="normalize-space(text())"/></xsl:if>
      <xsl:if test="*"><ul><xsl:apply-templates select="*"/></ul></xsl:if>
    </li>
  </xsl:template>
</xsl:stylesheet>
