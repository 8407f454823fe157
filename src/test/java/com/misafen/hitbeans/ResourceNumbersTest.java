/*
 * Checks that every resource id number in the committed R class matches the id that the compiled
 * resources give the same name and type at run time, and that a large set of names was found at
 * all.
 */
package com.misafen.hitbeans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The compiled resources carry the numbers of the committed R.java (res/values/public.xml). */
@RunWith(RobolectricTestRunner.class)
public class ResourceNumbersTest {

    @Test
    public void everyDefinedResourceHasItsNumberInR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        List<String> wrong = new ArrayList<String>();
        int defined = 0;
        for (Class<?> type : R.class.getClasses()) {
            // styleable is skipped because its fields hold attribute arrays and indexes rather
            // than resource ids.
            if (type == R.styleable.class) {
                continue;
            }
            for (Field f : type.getFields()) {
                // getIdentifier returns 0 for names that the resources do not define, and such
                // fields are neither counted nor compared.
                int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.misafen.hitbeans");
                if (id != 0) {
                    defined++;
                    if (id != f.getInt(null)) {
                        wrong.add(type.getSimpleName() + "/" + f.getName());
                    }
                }
            }
        }
        // Comparing the list's string form makes a failure print every mismatched type/name pair.
        assertEquals("[]", wrong.toString());
        assertTrue(defined > 500); // the names that res/ defines were found
    }
}
