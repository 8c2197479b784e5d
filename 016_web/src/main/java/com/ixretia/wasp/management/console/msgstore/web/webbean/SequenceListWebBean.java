/*
 * Shows a collection of sequence records as a sortable list, 15 rows per page across several
 * pages. Each row is built from pattern beans that read record properties by name: a link control
 * to SequenceDetailsTask that carries idPK and outputPK as its id and direction parameters, then
 * the expiry, the state and the direction. The two private DataType classes turn the raw long and
 * int property values into display strings; they work one way only, since webToObject throws
 * UnsupportedOperationException.
 */
package com.ixretia.wasp.management.console.msgstore.web.webbean;

import com.ixretia.wasp.management.console.msgstore.web.task.SequenceDetailsTask;
import com.ixretia.web.Context;
import com.ixretia.web.webbean.Control;
import com.ixretia.web.webbean.InitializationException;
import com.ixretia.web.webbean.SortedGroupList;
import com.ixretia.web.webbean.WebBeanImpl;
import com.ixretia.web.webbean.WebBeanValue;
import com.ixretia.web.webbean.datatype.DataType;
import com.ixretia.web.webbean.datatype.TypeBoolean;
import com.ixretia.web.webbean.datatype.TypeJavaDate;

import java.util.Collection;
import java.util.Date;

import org.ixretia.wasp.wsrm.sequence.OneWaySequence;

public class SequenceListWebBean extends WebBeanImpl {
  private Collection sequences = null;

  public SequenceListWebBean(Context context, Collection sequences) {
    super(context);
    // A null collection is rejected here, so initializeBean always has a collection to pass on.
    if (sequences == null) {
      throw new NullPointerException("sequences parameter must not be null");
    }
    this.sequences = sequences;
  }

  protected void initializeBean (Context context, Object obj)
    throws InitializationException
  {
    // Clearing the children first means each run of initializeBean starts empty and adds exactly
    // one list.
    childList.clear();
    SortedGroupList seqList = new SortedGroupList (context);
    seqList.setName ("seqList");
    seqList.setPageSize (15);
    seqList.setMultipage(true);
    addWebBean (seqList);

    Control sequenceName = new Control (context);
    sequenceName.setName ("sequenceId");
    sequenceName.setCaption ("Sequence ID");
    // The parameter names are the ones SequenceDetailsTask reads; outputPK true means an output
    // sequence, and the link label is the idPK value.
    sequenceName.addPropertyParameter ("id", "idPK");
    sequenceName.addPropertyParameter ("direction", "outputPK");
    sequenceName.setPropertyLabel ("idPK");
    sequenceName.setTargetTaskId (SequenceDetailsTask.ID);
    seqList.addPaternWebBean (sequenceName);

    WebBeanValue expires = new WebBeanValue (context);
    expires.setName ("expires");
    expires.setCaption ("Expires");
    expires.setPropertyName ("expires");
    expires.setDataType (new DateFromLongDataType());
    seqList.addPaternWebBean(expires);

    WebBeanValue status = new WebBeanValue (context);
    status.setName ("state");
    status.setCaption ("State");
    status.setPropertyName ("state");
    status.setDataType (new StateDataType());
    seqList.addPaternWebBean(status);

    final WebBeanValue direction = new WebBeanValue (context);
    direction.setName ("direction");
    direction.setCaption ("Direction");
    direction.setPropertyName ("outputPK");
    // A true outputPK shows as output and false as input, the same mapping the details page uses
    // in its caption.
    direction.setDataType (new TypeBoolean("output", "input"));
    seqList.addPaternWebBean (direction);

    // The sequence collection is passed on as the object for the inherited initialization.
    super.initializeBean (context, sequences);
  }

  /**
   * Converts a Long holding milliseconds since the epoch into a Date and formats it with
   * TypeJavaDate; for example, Long 0 shows the epoch instant.
   */
  private static class DateFromLongDataType implements DataType {
    private static DataType dateType =
    	new TypeJavaDate();

    public Object webToObject(String sValue) {
    	throw new UnsupportedOperationException();
    }

    public String objectToWeb(Object obj) {
    	return dateType.objectToWeb(new Date(((Long) obj).longValue()));
    }

    public int getMaxLength() {
    	return 0;
    }

    public String getCheckerName() {
    	return null;
    }

    /**
     * Defaults to the empty string and can be replaced through the setter; the same holds in
     * StateDataType.
     */
    private String nullWebValue = "";

    public String getNullWebValue() {
    	return nullWebValue;
    }

    public void setNullWebValue(String nullWebValue) {
    	this.nullWebValue = nullWebValue;
    }

    private Object nullObjectValue = null;

    public Object getNullObjectValue() {
    	return nullObjectValue;
    }

    public void setNullObjectValue(Object nullObjectValue) {
    	this.nullObjectValue = nullObjectValue;
    }
  }

  private static class StateDataType implements DataType {

    public Object webToObject(String sValue) {
      throw new UnsupportedOperationException();
    }

    public String objectToWeb(Object obj) {
      // The property must be an Integer; it is mapped through OneWaySequence.State.fromValue and
      // shown lower-cased, as on the details page.
      int stateInt = ((Integer) obj).intValue();
      return OneWaySequence.State.fromValue(stateInt).toString().toLowerCase();
    }

    public int getMaxLength() {
    	return 0;
    }

    public String getCheckerName() {
    	return null;
    }

    private String nullWebValue = "";

    public String getNullWebValue() {
    	return nullWebValue;
    }

    public void setNullWebValue(String nullWebValue) {
    	this.nullWebValue = nullWebValue;
    }

    private Object nullObjectValue = null;

    public Object getNullObjectValue() {
    	return nullObjectValue;
    }

    public void setNullObjectValue(Object nullObjectValue) {
    	this.nullObjectValue = nullObjectValue;
    }
  }
}
