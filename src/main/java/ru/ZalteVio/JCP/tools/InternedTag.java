/*
 * Maps each distinct name to one shared InternedTag object, so tags can be compared by identity.
 * The names and instances vectors are parallel: index i in one matches index i in the other.
 */
package ru.ZalteVio.JCP.tools;

import java.util.Vector;

/**
 * Интернированный тег.
 * 

 */
public class InternedTag extends InternedBase {

    private static final Vector names = new Vector(16), instances = new Vector(16);

    private InternedTag() {
    }

    public static InternedTag getInstance(String name) {
        // Holding the lock on names across both the lookup and the insertion keeps two callers
        // with the same new name from creating two tags.
        synchronized(names) {
            int i = indexOfName(name);
            if(i == -1) {
                i = names.size();
                names.add(name);
                instances.add(new InternedTag());
            }
            return (InternedTag)instances.elementAt(i);
        }
    }

    private static int indexOfName(String name) {
        int i = 0;
        while(i < names.size()) {
            String s = (String)names.elementAt(i);
            if(s.equals(name))
                break;
            i++;
        }
        if(i == names.size())
            i = -1;
        return i;
    }
}
