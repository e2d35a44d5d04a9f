package sav.z;

import java.io.IOException;
import java.util.Vector;

/**
 * This class is base class for navigation across
 * elements (quantums) of classes.
 */
public abstract class ClassNavigation {
    /**
     * With a null zclass, every method works directly on the current position of ass and calls no
     * regain().
     */
    Association ass;
    
    int category = 56;
    
    void setCategory(int category) {
        this.category = category;
    }
    
    /**
     * This method returns array of quantums,
     * associated with given class.
     */
    public String[] array(String zclass) 
    throws IOException {
        return array(zclass, category);
    }
    
    String[] array(String zclass, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        // Walks exactly power(category) elements, so getNext must yield at least that many.
        int count = (int) ass.power(category);
        String[] values = new String[count];
        Concept c = ass.getFirst(category);
        for (int i = 0; i < count; i++) {
            values[i] = c.toString();
            c = ass.getNext(category);
        }
        if (zclass!=null) ass.regain();
        return values;
    }
    
    /**
     * This method returns vector of quantums,
     * associated with given class.
     */
    public Vector values(String zclass)
    throws IOException {
        return values(zclass, category);
    }
    
    Vector values(String zclass, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        int count = (int) ass.power(category);
        Vector values = new Vector(count);
        Concept c = ass.getFirst(category);
        for (int i = 0; i < count; i++) {
            values.add(c.toString());
            c = ass.getNext(category);
        }
        if (zclass!=null) ass.regain();
        return values;
    }
    
    /**
     * This method checks whether quantum is class element.
     * membership check method.
     */
    public boolean has(String zclass, String value) 
    throws IOException {
        return has(zclass, value, category);
    }
    
    boolean has(String zclass, String value,
    int category) throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        // value must not be null. Membership is tested within category.
        boolean result = ass.has(Session.cnc(value), category);
        if (zclass!=null) ass.regain();
        return result;
    }
    
    /**
     * This method checks whether class has numeric class element.
     * membership check method.
     */
    public boolean hasNumber(String zclass) 
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        boolean result = ass.has(37);
        if (zclass!=null) ass.regain();
        return result;
    }
    
    /**
     * This method returns first quantum of class.
     * <code>noun.value</code>
     * @return quantum
     */    
    public String value(String zclass)
    throws IOException {
        return value(zclass, category);
    }

    String value(String zclass, int category)
    throws IOException {
        return first(zclass, category);
    }
    
    /**
     * This method returns term of class quantum.
     * If term is quoted, returns it without the quotes.
     * <code>noun.term</code>
     * @return term
     */
    public String term(String zclass)
    throws IOException {
        // Uses category 45 regardless of the category field. A term starting with a quote loses
        // its first and last characters, so 'abc' gives abc.
        String term = first(zclass, 45);
        if (term == null) return null;
        if (term.startsWith("'"))
            return term.substring(1,term.length()-1);
        return term;
    }
    
    /**
     * Returns number of elements of class. <code>noun.size</code>
     */
    public int size(String zclass)
    throws IOException {
        return size(zclass, category);
    }
    
    int size(String zclass, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        int size = (int) ass.power(category);
        if (zclass!=null) ass.regain();
        return size;
    }
    
    /**
     * This method returns first element of class.
     * noun.first
     */
    public String first(String zclass)
    throws IOException {
        return first(zclass, category);
    }
    
    String first(String zclass, int category)
    throws IOException {
        return next(zclass, null, category);
    }
    
    /**
     * This method returns next element of class, following
     * for value element.
     * noun.next
     */
    public String next(String zclass, String value)
    throws IOException {
        return next(zclass, value, category);
    }
    
    String next(String zclass, String value, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Concept cnc = null;
        if (value==null)
            cnc = ass.getFirst(category);
        else {
            ass.get(Session.cnc(value));
            cnc = ass.getNext(category);
        }
        if (zclass!=null) ass.regain();
        if (cnc==null)
            return null;
        else
            return cnc.toString();
    }
    
    /**
     * This method returns array of objects, starting from value.
     * noun.nextArray
     */
    public String[] nextArray(String zclass, String value, int size)
    throws IOException {
        return nextArray(zclass, value, size, category);
    }
    
    String[] nextArray(String zclass, String value,int size, int category) 
    throws IOException {
        String[] result = new String[size];
        Concept cnc = null;
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        // Unlike next(), a non-null value is itself the first entry. For elements a, b, c, d,
        // value b with size 2 gives b, c.
        if (value==null)
            cnc = ass.getFirst(category);
        else
            cnc = ass.get(Session.cnc(value));
        int n = 0;
        for (; cnc!=null && n<size; cnc = ass.getNext(category)) {
            result[n] = cnc.toString();
            ++n;
            if (n == size) break;
        }
        if (zclass!=null) ass.regain();
        // Short results are trimmed to the number of elements found.
        if (size>n) {
            String[] result1 = new String[n];
            System.arraycopy(result, 0, result1, 0, n);
            return result1;
        }
        else return result;
    }
    
    /** This method returns last of elements, having given
     * noun in its class elements.
     * noun.last
     */
    public String last(String zclass)
    throws IOException {
        return last(zclass, category);
    }
    
    String last(String zclass, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Concept cnc = ass.getLast(category);
        if (zclass!=null) ass.regain();
        if (cnc==null)
            return null;
        else
            return cnc.toString();
    }
    
    /**
     * This method returns back of quantum, in class, given by noun.
     * <code>noun.back</code>
     * @param zclass name of class
     * @param value object, having back object in class
     * zclass relative object has downward relation with
     * value by the same relation with other objects of class.
     */
    public String back(String zclass, String value)
    throws IOException {
        return back(zclass, value, category);
    }
    
    String back(String zclass, String value, int category) 
    throws IOException 
    {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Concept cnc;
        // A null value gives the last element; otherwise the element before value is returned.
        if (value==null)
            cnc = ass.getLast(category);
        else {
            ass.get(Session.cnc(value));
            cnc = ass.getBack(category);
        }
        if (zclass!=null) ass.regain();
        if (cnc==null)
            return null;
        else
            return cnc.toString();
    }

    public void generalizeTo(String zclass, Variable var) 
    throws IOException 
    {
        // Branches under the class, or under the current position, are copied into the association
        // of var.
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Association ass1 = var.ass;
        branch1(ass, ass1);
        if (zclass!=null) ass.regain();
    }

    // Copies the branches of a into a1 recursively.
    void branch1(Association a, Association a1) 
    throws IOException 
    {
        // Each con() is undone by an uncon() before the next getNext(45), so both walks resume at
        // the same level. Recursion goes as deep as the nesting through 56.
        for (Concept c = a.getFirst(45); c!=null;
             c = a.getNext(45)) 
        {
            a.con();
            a1.con(c);
            // Where a has criterion 56, the branch ends with a1.setConcept(). Otherwise both sides
            // descend through 56.
            if (a.hasCriterion(56))
                a1.setConcept();
            else if (a.hasConnect(56)) {
                a.con(56);
                a1.con(56);
                branch1(a, a1);
                a.uncon();
                a1.uncon();
            }
            a.uncon();
            a1.uncon();
        }
    }
    
    /** This method returns <CODE>true</CODE> if
     * given object class is empty.
     */
    public boolean isEmpty(String zclass) 
        throws IOException
    {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        // Empty means has() finds nothing at the class, whatever the category field holds.
        boolean result = !ass.has();
        if (zclass!=null) ass.regain();
        return result;
    }
}
