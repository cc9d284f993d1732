/*
 * Declares a named, serializable log marker that can hold references to other markers, be iterated
 * over them, and be tested for containing another marker by instance or by name.
 */
package hu.evvovo.pixelchests.libs.slf4j;

import java.io.Serializable;
import java.util.Iterator;

public interface Marker extends Serializable {
  public static final String ANY_MARKER = "*";
  public static final String ANY_NON_NULL_MARKER = "+";
  
  public String getName();
  
  public void add(Marker reference);
  
  public boolean remove(Marker reference);
  
  @Deprecated
  public boolean hasChildren();
  
  public boolean hasReferences();
  
  public Iterator<Marker> iterator();
  
  public boolean contains(Marker other);
  
  public boolean contains(String name);
  
  public boolean equals(Object obj);
  
  public int hashCode();
}
