package pobj;

/**
 * A test's persistent object: a script creates it as "@po pobj Counter".
 */
public class Counter implements java.io.Serializable {
  public int count;

  public Counter(int count) {
    this.count = count;
  }

  public int add(int n) {
    count += n;
    return count;
  }
}
