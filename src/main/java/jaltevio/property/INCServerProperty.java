/*
 * Names the system-property keys for the RMI host, port, service and command, and the standard JVM
 * time-zone key.
 */
package jaltevio.property;

/**
 * Interface for the server properties.
 */
public interface INCServerProperty {
  public final String rmiHostKey = "jaltevio.rmi.host";
  public final String rmiPortKey = "jaltevio.rmi.port";
  public final String rmiServiceKey = "jaltevio.rmi.service";
  public final String rmiCommandKey = "jaltevio.rmi.command";

  public final String timeZoneKey = "user.timezone";

}
