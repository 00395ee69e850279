package com.fenbetix.core.jmx;

import com.fenbetix.util.Logger;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * A wrapper of the MBeanServer interface.
 * Perform simple invoke operations.
 *
 */
public class MBeanHelper {

    /**
     * Invoke a method without parameters.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName){
        // Each overload catches any exception from the call, logs it and returns null, so a null
        // result can mean a failed call or an operation that itself returned null.
        try{
            // Null params and signature select the operation that takes no arguments.
            return mbeanServer.invoke(objectName, methodName, null, null);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with a Integer parameter.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param int         param       the integer parameter of type Integer.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName, int param){
        Object[] params = new Object[1];
        // The int is boxed and its signature entry is "java.lang.Integer". The server matches
        // operations by these type names, so an operation declared with a primitive int parameter
        // would not match.
        params[0] = new Integer(param);

        String[] signature = new String[1];
        signature[0] = "java.lang.Integer";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with a String parameter.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param String      param       the string parameter of type String.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName, String param){
        Object[] params = new Object[1];
        params[0] = param;

        String[] signature = new String[1];
        signature[0] = "java.lang.String";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with two String parameter.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param String      param1      the first string parameter of type String.
     * @param String      param2      the second string parameter of type String.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName,
                                String param1, String param2){
        // Values and signature entries pair up by index, so both arrays must list the types in the
        // same order.
        Object[] params = new Object[2];
        params[0] = param1;
        params[1] = param2;

        String[] signature = new String[2];
        signature[0] = "java.lang.String";
        signature[1] = "java.lang.String";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with a String parameter an a Integer parameter.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param String      param1      the string parameter of type String.
     * @param int         param2      the integer parameter of type Integer.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName,
                                String param1, int param2){
        Object[] params = new Object[2];
        params[0] = param1;
        params[1] = new Integer(param2);

        String[] signature = new String[2];
        signature[0] = "java.lang.String";
        signature[1] = "java.lang.Integer";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with a Integer parameter an a String parameter.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param int         param1      the integer parameter of type Integer.
     * @param String      param2      the string parameter of type String.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName,
                                int param1, String param2){
        Object[] params = new Object[2];
        // This overload is distinct from the (String, int) one: the order of the arguments decides
        // the order of the signature entries.
        params[0] = new Integer(param1);
        params[1] = param2;

        String[] signature = new String[2];
        signature[0] = "java.lang.Integer";
        signature[1] = "java.lang.String";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }

    /**
     * Invoke an operation with two Integer parameters.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean which should be invoked.
     * @param String      methodName  the name of the method which will be invoked.
     * @param int         param1      the first integer parameter of type Integer.
     * @param int         param2      the second integer parameter of type Integer.
     */
    public static Object invoke(MBeanServer mbeanServer,
                                ObjectName objectName,
                                String methodName,
                                int param1, int param2){
        Object[] params = new Object[2];
        params[0] = new Integer(param1);
        params[1] = new Integer(param2);

        String[] signature = new String[2];
        signature[0] = "java.lang.Integer";
        signature[1] = "java.lang.Integer";

        try{
            return mbeanServer.invoke(objectName, methodName, params, signature);
        }catch (Exception ex){
            Logger.error(ex);
        }
        return null;
    }


    /**
     * Print the content of a MBean Info to the debug log for verify purposes.
     * @param MBeanServer mbeanServer the MBeanServer object.
     * @param ObjectName  objectName  a ObjectName object which specifies the MBean to describe.
     */
    public static void printMBeanInfo(MBeanServer mbeanServer, ObjectName objectName)
    {
        // when set, the first entry of each list is printed before the bounds check
        boolean once = AdaptorServer.flag;

        Logger.debug("MBeanServer=" + mbeanServer);

        Logger.debug("    using the getMBeanInfo method of the MBeanServer");
        MBeanInfo info = null;
        try {
            // If the MBean info cannot be read, the stack trace goes to standard error rather than
            // to the Logger, and nothing else is printed.
            info = mbeanServer.getMBeanInfo(objectName);
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        Logger.debug("\nCLASSNAME: \t"+ info.getClassName());
        Logger.debug("\nDESCRIPTION: \t"+ info.getDescription());

        Logger.debug("\nATTRIBUTES");
        MBeanAttributeInfo[] attributes = info.getAttributes();
        // An empty attribute list logs a placeholder line instead of entries.
        if (attributes.length > 0) {
            for (int i=0; (once && i == 0) || i < attributes.length; i++) {
                Logger.debug(" ** NAME: \t"+ attributes[i].getName());
                Logger.debug("    DESCR: \t"+ attributes[i].getDescription());
                Logger.debug("    TYPE: \t"+ attributes[i].getType()
                             + "\tREAD: "+  attributes[i].isReadable()
                             + "\tWRITE: "+ attributes[i].isWritable());
            }
        }else{
            Logger.debug(" ** No attributes **");
        }

        Logger.debug("\nCONSTRUCTORS");
        // Unlike the other sections, constructors have no placeholder for an empty list.
        MBeanConstructorInfo[] constructors = info.getConstructors();
        for (int i=0; (once && i == 0) || i < constructors.length; i++) {
            Logger.debug(" ** NAME: \t"+ constructors[i].getName());
            Logger.debug("    DESCR: \t"+ constructors[i].getDescription());
            // Only the parameter count is printed, not the parameter types.
            Logger.debug("    PARAM: \t"+ constructors[i].getSignature().length
                         +" parameter(s)");
        }

        Logger.debug("\nOPERATIONS");
        MBeanOperationInfo[] operations = info.getOperations();
        if (operations.length > 0) {
            for (int i=0; (once && i == 0) || i < operations.length; i++) {
                Logger.debug(" ** NAME: \t"+ operations[i].getName());
                Logger.debug("    DESCR: \t"+ operations[i].getDescription());
                Logger.debug("    PARAM: \t"+ operations[i].getSignature().length
                             +" parameter(s)");
            }
        }else{
            Logger.debug(" ** No operations ** ");
        }

        Logger.debug("\nNOTIFICATIONS");
        MBeanNotificationInfo[] notifications = info.getNotifications();
        if (notifications.length > 0) {
            for (int i=0; (once && i == 0) || i < notifications.length; i++) {
                Logger.debug(" ** NAME: \t"+ notifications[i].getName());
                Logger.debug("    DESCR: \t"+ notifications[i].getDescription());
            }
        }else{
            Logger.debug(" ** No notifications **");
        }
    }
}
