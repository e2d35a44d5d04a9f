package sav.z;

import java.io.IOException;
import java.util.Vector;

/**
 * This class extends VariableExtension for class Base,
 * having methods for navigation across classes members (these methods
 * return values of classes, type of attributes, first, last,
 * next and back elements and their sizes).
 */
public class BaseExtension extends VariableExtension {
    /**
     * Shares the association object of base, so navigation done here moves the same position base
     * uses.
     */
    Base base;
    
    BaseExtension(Base base) {
        ass = base.ass;
        this.base = base;
    }
    
    /** This method checks whether current object's class has
     * an element with given notation.
     * @param zclass name of object's class.
     * @param notation the notation to check.
     * @return <CODE>true</CODE> if there is an element with the notation
     * in current object's class elements. Else returns <CODE>false</CODE>.
     */
    public boolean hasNotation(String zclass, int notation) throws IOException {
        // With zclass, the check is made on connection 56 of that class and regain() follows.
        // Without it, the current position is checked with no navigation before it.
        if (zclass != null) {
            ass.con(Session.cnc(zclass)).con(56);
            ass.see(notation);
            boolean has = ass.has();
            ass.regain();
            return has;
        }
        return ass.has(notation);
    }

    /** This method returns first of objects in current object's
     * class elements, having given attribute relation.
     * zclass.attribute.first.
     * @param zclass name of object's class.
     * @return first object of class. If object's class is empty,
     * returns <CODE>null</CODE>.
     */
    public String firstN(String zclass, int notation) throws IOException {
        return nextN(zclass, null, notation);
    }

    String firstN(String zclass, int notation, int category)
    throws IOException {
        return nextN(zclass, null, notation, category);
    }
    
    /** Checks whether has next element. (Zin.series.hasNext).
     * @param zclass name of zclass.
     * @param value name of object, has next this and in the same class as this.
     * value must be not null.
     * @return <CODE>true</CODE> if object value has next element in
     * its class elements. Else returns <CODE>false</CODE>.
     */
    public boolean hasNextN(String zclass, String value, int notation)
    throws IOException {
        // regain() runs even when zclass is null, pairing with the see(notation) step every call
        // makes. value must not be null.
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        ass.see(notation);
        ass.get(Session.cnc(value));
        Concept cnc = ass.getNext();
        ass.regain();
        if (cnc!=null) return true;
        else           return false;
    }
        
    /** This method returns next of current object, having
     * in its class elements corresponding attribute.
     * (Zin.series.next).
     * @param zclass name of zclass.
     * @param value name of object, has next this and in the same class as this.
     * If <CODE>null</CODE>, the first object is returned.
     * @return object, having in its class elements corresponding
     * attribute and following after value in current object's class. If such
     * object not exists returns <CODE>null</CODE>.
     */
    public String nextN(String zclass, String value, int notation)
    throws IOException {
        return nextN(zclass, value, notation, category);
    }
    
    String nextN(String zclass, String value, int notation, int category)
    throws IOException {
        // A null value starts from the first element. Otherwise the cursor is set on value and the
        // element after it is taken, so value itself is never returned.
        if (zclass != null)
            ass.con(Session.cnc(zclass)).con(56);
        ass.see(notation);
        Concept cnc = null;
        if (value == null) 
            cnc = ass.getFirst(category);
        else {
            ass.get(Session.cnc(value));
            cnc = ass.getNext(category);
        }
        ass.regain();
        if (cnc == null)  return null;
        else              return cnc.toString();
    }
    
    /**
     * This method returns array of objects, having attribute relation
     * with current object.(zclass.attribute.nextArrayN).
     * @param zclass name of object class. If <CODE>null</CODE> used
     * current object class.
     * @param value current object of array.
     * @param size size of result array.
     * @param notation the attribute relation.
     * @return array of elements of successive objects, following
     * value, in current object's class, having the same relation to
     * current object, as value. Size of result array is not more 
     * than size parameter.
     */
    public String[] nextArrayN(String zclass, String value, int size,
    int notation) throws IOException {
        return nextArrayN(zclass, value, size, notation, category);
    }
    
    String[] nextArrayN(String zclass, String value, int size,
    int notation, int category) throws IOException {
        // The array is sized for the maximum and trimmed afterwards. For size 5 with three
        // elements after value, a length-3 copy is returned.
        String[] result = new String[size];
        if (zclass != null) 
            ass.con(Session.cnc(zclass)).con(56);
        ass.see(notation);
        Concept cnc = null;
        if (value == null)
            cnc = ass.getFirst(category);
        else {
            ass.get(Session.cnc(value));
            cnc = ass.getNext(category);
        }
        int i = 0;
        // Starts after value, like nextN. The counter check breaks as soon as size entries are
        // stored, so no extra getNext() is made.
        for (; cnc != null; cnc = ass.getNext(category)) {
            result[i] = cnc.toString();
            if (++i == size) break;
        }
        ass.regain();
        if (size>i) {
            String[] result1 = new String[i];
            System.arraycopy(result, 0, result1, 0, i);
            return result1;
        }
        else return result;
    }

    /** This method returns last of elements, having corresponding
     * attribute relation.
     * @param zclass for object
     * @return last element of object's class, having
     * corresponding notation attribute relation
     * from zclass objects. If class is empty, returns
     * null.
     * zclass.attribute.last
     */
    public String lastN(String zclass, int notation)
   throws IOException {
        return lastN(zclass, notation, category);
    }
    
    String lastN(String zclass, int notation, int category)
    throws IOException {
        if (zclass != null)
            ass.con(Session.cnc(zclass)).con(56);
        ass.see(notation);
        Concept cnc = ass.getLast(category);
        ass.regain();
        if (cnc == null) return null;
        else             return cnc.toString();
    }

    /** This method returns back of the object in object's class.
     * @param zclass name of class
     * @param value object, having back object in class
     * zclass relative object has downward relation with
     * value by the same relation with other objects of class.
     */
    public String backN(String zclass, String value, int notation)
    throws IOException {
        return backN(zclass, value, notation, category);
    }
    
    String backN(String zclass, String value, int notation, int category)
    throws IOException {
        if (zclass != null)
            ass.con(Session.cnc(zclass)).con(56);
        ass.see(notation);
        Concept cnc = null;
        // A null value gives the last element, mirroring the null start of nextN.
        if (value == null)
            cnc = ass.getLast(category);
        else {
            ass.get(Session.cnc(value));
            cnc = ass.getBack(category);
        }
        ass.regain();
        if (cnc == null) return null;
        else             return cnc.toString();
    }
    
    /** This method returns quotation symbols of classname.
     * @param zclass the name of class.
     * @return vector of strings, where any element is quotation
     * symbol class zclass.
     */
    public Vector qsymbols(String zclass) throws IOException {
        if (zclass!=null)
            ass.con(Session.cnc(zclass)).con(56); 
        Vector v = new Vector();
        // '\0' ends the sequence, and each symbol becomes a one-character string. regain() is only
        // needed when navigation was done.
        for (char ch = ass.getFirstQSymbol();
             ch != '\0'; ch = ass.getNextQSymbol(ch)) {
            v.add(""+ch);
        }
        if (zclass!=null)
            ass.regain();
        return v;
    }

    /** This method returns quotation symbols of classname
     * after adjective before and before noun object name.
     * @param zclass the name of class.
     * @param before name of class element.
     * @return vector of strings, where any element is quotation
     * symbol class of element.
     */
    public Vector symbols(String zclass, String before) throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Vector v = new Vector();
        // before must not be null. regain() is unconditional here because see() always runs.
        ass.see(Session.cnc(before));
        for (char ch = ass.getFirstSymbol();
             ch != '\0'; ch = ass.getNextSymbol(ch)) {
            v.add(""+ch);
        }
        ass.regain();
        return v;
    }
    
    /**
     * This method returns power of class.
     * @param zclass name of class. If zclass == null, uses
     * current object as class.
     */
    public int size(String zclass, int de)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        int n = (int) ass.power();
        // && binds tighter than ||. The plain power is returned when the class is empty, when de
        // is 0, when de is 37 with no denotation, or when de is 45 with no designation.
        if (n==0 || de==0 || de==37 && !ass.hasDenotation()
        || de==45 && !ass.hasDesignation()) {
            if (zclass!=null) ass.regain();
            return n;
        }
        // getDenotation() is taken while still positioned on the class, before regain(). Example:
        // power 10 and denotation power 4 give 4 for de 45 and 6 for any other de.
        Association ass1 = ass.getDenotation();
        if (zclass!=null) ass.regain();
        int n1 = (int) ass1.power();
        if (de==45) return n1;
        else        return n-n1; 
    }
    
    /** This method returns Vector of denotations of class.
     * @param zclass name of class.
     * @return vector of denotations of class zclass
     */
    public Vector denotations(String zclass) throws IOException {
        return denotations(zclass, category);
    }
    
    Vector denotations(String zclass, int category) throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Vector v = new Vector();
        // Starts at the first denotation and takes every following element to the end.
        Concept cnc = ass.getFirstDen(category);
        for (; cnc != null;
               cnc = ass.getNext(category))
            v.add(cnc.toString());
        if (zclass!=null) ass.regain();
        return v;
    }

    /** This method returns Vector of designations of class.
     * @param zclass name of class.
     * @return vector of designations of class zclass
     */
    public Vector designations(String zclass)
    throws IOException {
        return designations(zclass, category);
    }
    
    Vector designations(String zclass, int category)
    throws IOException {
        if (zclass!=null) ass.con(Session.cnc(zclass)).con(56);
        Vector v = new Vector();
        Concept cnc = ass.getFirst(category);
        // Stops at the first denotation, so only designations ordered before all denotations are
        // collected.
        for (; cnc != null && !cnc.isDenotation();
               cnc = ass.getNext(category))
            v.add(cnc.toString());
        if (zclass!=null) ass.regain();
        return v;
    }
    
    /**
     * This method returns array of class and its compound class objects,
     * connected by attribute relation with other objects.
     * @param zclass name of class.
     * @param attribute name of attribute.
     * @param self whether include in array class zclass objects.
     * @return array of objects, having attribute relation from
     * environment objects. This array includes or not includes objects
     * of class zclass depending on self parameter. 
     */
    public String[] classAttrArray(String zclass, String attribute)
    throws IOException {
        return classAttrArray(zclass, attribute, false, category);
    }
    
    public String[] classAttrArray(String zclass, String attribute, boolean self)
    throws IOException {
        return classAttrArray(zclass, attribute, self, category);
    }
    
    String[] classAttrArray(String zclass, String attribute, boolean self,
    int category) throws IOException {
        // zclass must not be null here, unlike in the other methods.
        ass.con(Session.cnc(zclass));
        Vector v = new Vector();
        // Objects reached from zclass itself come first in the result, then those of each of its
        // elements in order. Duplicates are kept.
        if (self) {
            ass.con(57);
            if (attribute!=null) {
                ass.con(Session.cnc(attribute)).con(56);
            }
            for (Concept cnc = ass.getFirst(category); cnc != null;
            cnc = ass.getNext(category))
                v.add(cnc.toString());
            // The uncon() calls must mirror the con() calls: two for the attribute step and one
            // for 57. This leaves the position on zclass again before con(56).
            if (attribute!=null) ass.uncon().uncon();
            ass.uncon();
        }
        ass.con(56);
        // For each element, ass.con() enters it, and the two uncon() calls at the end return to
        // the element list so getNext() continues the outer walk.
        for (Concept c = ass.getFirst(); c != null; c = ass.getNext()) {
            ass.con().con(57);
            if (attribute!=null) {
                ass.con(Session.cnc(attribute)).con(56);
            }
            for (Concept cnc = ass.getFirst(category); cnc != null;
            cnc = ass.getNext(category))
                v.add(cnc.toString());
            if (attribute!=null) ass.uncon().uncon();
            ass.uncon().uncon();
        }
        ass.regain();
        int size = v.size();
        String[] res = new String[size];
        v.copyInto(res);
        return res;
    }
    
    /**
     * This method returns array of beginning elements of class,
     * a middle element of the rest and the last element of class.
     * Count of elements is at most nh+2.
     */
    public String[] attrArray2(String obj, String attribute, int nh) 
    throws IOException {
        return attrArray2(obj, attribute, nh, category);
    }
    
    String[] attrArray2(String obj, String attribute, int nh, int category) 
    throws IOException 
    {
        ass.con(Session.cnc(obj)).con(57);
        if (attribute!=null) ass.con(Session.cnc(attribute)).con(56);

        // n is min(num, nh + 2): up to nh leading elements, then one from the middle of the rest,
        // then the last one.
        int num = (int) ass.power(category);
        int nt = 2;
        int n;
            if (num > nh+nt) n = nh+nt;
            else            n = num;
        
        String[] res = new String[n];
            
        Concept cnc = ass.getFirst(category);
        int i = 0;
        // On exit the cursor already stands on element nh (0-based), fetched by the final
        // getNext() of the loop.
        for (; cnc !=null && i!=nh; cnc = ass.getNext(category))
            res[i++] = cnc.toString();
        nt = n-nh;
        // nt is 2 only when num >= nh + 2. The middle element taken is at index nh + (num - nh -
        // 1) / 2, before the last. Example: num 10 and nh 3 return indices 0, 1, 2, 6 and 9.
        if (nt==2) {
            --nt;
            int ns = (num-nh-1)/2;
            for (; cnc !=null; cnc = ass.getNext(category))
                if (ns-- == 0) {
                    res[i++] = cnc.toString();
                    break;
                }
        }
        // nt 1 appends the last element. An nt of 0 or below means the leading part already holds
        // all num elements.
        if (nt==1) {
            cnc = ass.getLast(category);
            res[i++] = cnc.toString();
        }
        ass.regain();
        return res;
    }
        
    /** This method returns type of attribute of class.
     * @params class and compound class names.
     * @return type of attribute, returns string of
     * format: type precision size
     * type = N| C| B| D| T, precision = R|- and size
     * are number(scale precision);
     */
    public String attrType(String zclass, String attribute)
    throws IOException {
        // A null attribute means the class's own type, and the $Attribute step is then skipped.
        if (attribute == null) attribute = zclass;
        ass.con(Session.cnc("$Content")).con(56)
           .con(Session.cnc(zclass));
        if (attribute!=null && !attribute.equals(zclass))
        ass.con(57)
           .con(Session.cnc("$Attribute")).con(56)
           .con(Session.cnc(attribute));
        ass.con(57).con(Session.cnc("$Type")).con(56);
        String type;
        // Only the first stored type is read.
        Concept c = ass.getFirst();
        if (c!=null) {
            type = c.toString();
            // Results are padded to at least four characters. 'N' becomes 'NRQO' for the class
            // itself and 'N-QO' for an attribute; a two-character value gains 'QO' and a
            // three-character one gains 'O'.
            if (type.length()==1)
                if (zclass.equals(attribute))
                    type+="RQO";
                else type+="-QO";
            else {
                // replace() changes every 'U' in the string, not only the second character. 'NU'
                // becomes 'N-QO'.
                if(type.charAt(1)=='U') type = type.replace('U', '-');
                if (type.length()==2)
                    type+="QO";
                else 
                    if (type.length()==3)
                        type+="O";
            }
        }
        else 
            if (!zclass.equals(attribute) && attribute!=null)
                type = "--QO";
            else
                type = "-RQO";
        ass.regain();
        return type;
    }
        
    /** This method sets a type of attribute of zclass class.
     * @param zclass is class name.
     * @param attribute is attribute of class.
     * @param type is formatted string of type to set.
     * String object of type consists of:
     * type, precision, size parts.
     * type = N | C | B | D | T (number, character, boolean, date, time);
     * precision = R (real) | - ; size = <Number>.
     */
     public void setAttrType(String zclass, String attribute, String type)
     throws IOException {
        // The path must match the one in attrType so that the value written is the one read back.
        if (attribute == null) attribute = zclass;
        ass.con(Session.cnc("$Content")).con(56)
           .con(Session.cnc(zclass));
        if (attribute!=null && !attribute.equals(zclass)) {
            ass.con(57).con(Session.cnc("$Attribute")).con(56)
               .con(Session.cnc(attribute));
        }
        ass.con(57).con(Session.cnc("$Type")).con(56);
        // Any earlier type is cleared first, leaving the given string as the only value.
        if (ass.has())
            ass.clear();
        ass.set(Session.cnc(type));
        ass.regain();
    }
    
    /** This method returns array of attribute's types of class.
     * @param zclass name of class.
     * @param attributes array of attribute.
     * @see #attrType
     */
    public String[] attrTypes(String zclass, String[] attributes) 
    throws IOException {
        // attributes must not be null. A null entry yields the class's own type.
        int length = attributes.length;
        String attrTypes[] = new String[length];
            for (int i = 0; i<length; i++) {
                attrTypes[i]=attrType(zclass, attributes[i]);
            }
        return attrTypes;
    }
    
    /** This method return number type of characters.
     * @param zclass name of class.
     * @param attribute name of attribute
     */
    public int attrTypeN(String zclass, String attribute) 
    throws IOException {
        String s = attrType(zclass, attribute);
        // Only the first character of the attrType result decides. The defaults '--QO' and '-RQO'
        // give 0.
        if (s.startsWith("N")) return 37;
        if (s.startsWith("C")) return 36;
        return 0;
    }

    /** This method return number type of characters.
     * @param zclass name of class.
     * @param attributes array of attribute.
     */
    public int[] attrTypeN(String zclass, String[] attributes) 
        throws IOException
    {
        int n = attributes.length;
        int[] types = new int[n];
        // Same mapping as the single-attribute attrTypeN, with one attrType lookup per entry.
        for (int i = 0; i<n; i++) {
            String s = attrType(zclass, attributes[i]);
            if (s.startsWith("N")) types[i] = 37;
            else {
                if (s.startsWith("C")) types[i] = 36;
                else                  types[i] = 0;
            }
        }
        return types;
    }
}
