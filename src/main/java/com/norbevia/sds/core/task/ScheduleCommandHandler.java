/*
 * Builds the SOAP body text that the scheduler stores as a schedule's event command, and sets it
 * on the schedule adapter. invoke reads the adapter from the process context, decides from the
 * adapter type whether the schedule is transient, and calls getCommand. getCommand wraps three
 * parts in a fixed ems:runAt envelope: an objectPath, the schedule's options and its parameter
 * values. The options and parameters are serialized with an Axis serialization context tied to the
 * current message context; a missing array, or one that fails to serialize, becomes an empty
 * SOAP-encoded array element, so a command string is always produced. The handler keeps no state,
 * so one shared instance can serve every caller.
 */
package com.norbevia.sds.core.task;

import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.sds.adapter.ScheduleAdapter;
import com.norbevia.sds.handler.ProcessContext;
import com.norbevia.sds.handler.ProcessHandler;
import com.norbevia.sds.handler.ProcessHandlerException;

import java.io.StringWriter;
import java.io.Writer;

import javax.xml.namespace.QName;

import org.apache.axis.MessageContext;
import org.apache.axis.encoding.SerializationContext;

	/**
	 * <code>ScheduleCommandHandler</code> 
	 * 
	 * Builds the SOAP body used as the ems event command for a schedule,
	 * including the schedule's options and parameter values, and sets it
	 * on the schedule adapter.
	 * 
	 */
	public class ScheduleCommandHandler implements ProcessHandler
		{
			/**
			 * Singleton Instance .
			 */
	        public static final ScheduleCommandHandler instance = new ScheduleCommandHandler() ;
	        
	        /**
	         * Default private constructor. This is a singleton class.
	         */
	        private ScheduleCommandHandler()
	    		{
	    		}

	        /**
	         * Returns the singleton instance.
	         * @return ScheduleCommandHandler
	         */
	        public static ScheduleCommandHandler getInstance()
	        	{
	        	return instance ;
	        	}

	        /**
	         * @param context
	         * @see com.norbevia.sds.handler.ProcessHandler#invoke(com.norbevia.sds.handler.ProcessContext)
	         */
	        public void invoke( ProcessContext context )
				throws ProcessHandlerException
	            {
	            // The adapter must carry a schedule and a non-null type. The comparison is
	            // case-sensitive, so only the exact string "transient" selects the transient path.
	            ScheduleAdapter adapter = context.getScheduleAdapter() ;
	            boolean isTransient = adapter.getType().equals("transient") ;
	            // The job id passed here is always null, so a non-transient schedule gets the
	            // placeholder task id in its object path, not a real one.
	            String command = getCommand(adapter.getSchedule(), isTransient, null) ;
	            adapter.setCommand(command);
	            }

	        /**
	         * Assemble the xml text
	         * @param theSchedule schedule object
	         * @param isTransient true for transient
	         * @param jobID The job id
	         * @return the value used by the scheduler to store the commands
	         */
	        private String getCommand(
	        							final Schedule theSchedule,
	        							final boolean isTransient,
	        							final String jobID )
	        	{
	            // 1000 is only a starting capacity; the buffer grows as the serialized arrays are
	            // appended.
	            StringBuffer buffer = new StringBuffer(1000) ;
	            buffer.append("<SOAP-ENV:Body xmlns:bus=\"http://developer.norbevia.com/schemas/bibus/3/\"") ;
	            buffer.append(" xmlns:cm=\"http://developer.norbevia.com/schemas/bibus/3/\">") ;
	            buffer.append("<ems:runAt xmlns:ems=\"http://developer.norbevia.com/schemas/eventManagementService/1\">") ;
	            buffer.append("<objectPath xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"bus:searchPathSingleObject\">") ;

	            // For a transient schedule the objectPath content is an xsl:value-of element
	            // selecting search. Otherwise it is a search path that finds a schedule by taskID
	            // and steps to its parent.
	            if (isTransient)
	            	{
	            	buffer.append("<xsl:value-of select=\"search\"/></objectPath>") ;
	            	}
	            else
	            	{
	            	// For example, a job id of 42 would give the path text
	            	// //schedule[@taskID='42']/parent::*.
	            	buffer.append("//schedule[@taskID='") ;
	            	if (jobID == null)
	            		{
	            		// placeholder task id when no job id is given
	            		buffer.append("abcdefghijklmtaskidnopqrstuvwxyz");
	            		}
	            	else
	            		{
	            		buffer.append(jobID);
	            		}
	            	buffer.append("']/parent::*</objectPath>") ;
	            	}

	            // Both serialization contexts below share this message context, which Axis takes
	            // from its current request context.
	            MessageContext msgContext = MessageContext.getCurrentContext() ;

	            // Serialize the schedule options to XML text.
	            OptionArrayProp options = theSchedule.getOptions() ;

            	// A null wrapper and a wrapper holding a null array are handled alike: both give
            	// an options element declared as a zero-length bus:option array, so the element is
            	// never left out.
            	if ((options == null) || (options.getValue() == null))
            		{
            		buffer.append("<options xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENC:arrayType=\"bus:option[0]\"/>") ;
            		}
	            else
	            	{
	            	try
	            		{
	                    QName optionsQN = new QName( "options" ) ;
	                    Writer stringWriter = new StringWriter() ;
	                    SerializationContext serContext = new SerializationContext( stringWriter, msgContext ) ;
	                    // No XML declaration and no multi-ref hrefs are written, because the text
	                    // goes into the middle of the document and each option must appear inline
	                    // inside the options element.
	                    serContext.setSendDecl( false ) ;
	                    serContext.setDoMultiRefs( false ) ;

	                    serContext.serialize( optionsQN, null, ( Option[] ) options.getValue(), null, false, Boolean.TRUE) ;
	                    // The writer is read only after serialize returns, so partial output from
	                    // a failed serialization never reaches the buffer.
	                    String msgString = stringWriter.toString() ;
	                    buffer.append(msgString) ;
	                	} // try
	            	catch( Exception ioe )
	            		{
	                    // Any serialization failure is caught and replaced with the same empty
	                    // array as in the null case, so the schedule's options are dropped from
	                    // the command without an error.
	                    buffer.append("<options xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENC:arrayType=\"bus:option[0]\"/>") ;
	                    } // catch
	   				}

	            ParameterValueArrayProp parameters = theSchedule.getParameters() ;
	            // Parameter values follow the same rules as options: null or failing input gives
	            // an empty bus:parameterValue array.
	            if ((parameters == null) || (parameters.getValue() == null))
		            {
		            buffer.append("<parameterValues xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENC:arrayType=\"bus:parameterValue[0]\"/>") ;
			        }
	            else
	            	{
	            	try
	            		{
	                    QName element = new QName( "parameterValues" ) ;
		                Writer stringWriter = new StringWriter() ;
		                SerializationContext serContext = new SerializationContext( stringWriter, msgContext ) ;
		                serContext.setSendDecl( false ) ;
		                serContext.setDoMultiRefs( false ) ;

		                serContext.serialize( element, null, ( ParameterValue[] ) parameters.getValue(), null, false, Boolean.TRUE) ;
		                String msgString = stringWriter.toString() ;
	                    buffer.append(msgString) ;
	                	} // try
	            	catch( Exception ioe )
	            		{
	                    buffer.append("<parameterValues xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:type=\"SOAP-ENC:Array\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENC:arrayType=\"bus:parameterValue[0]\"/>") ;
	                    } // catch
	            	} // else

	            // Closes the runAt and Body elements opened at the start, which completes the
	            // fragment.
	            buffer.append("</ems:runAt></SOAP-ENV:Body>") ;

	            return(buffer.toString()) ;
	            } // getCommand()

		} // class
