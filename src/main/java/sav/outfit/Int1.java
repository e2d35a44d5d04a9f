package sav.outfit;

/**
 * A mutable int, so a method can change a value its caller holds.
 */
public class Int1
{
 public int value;

 public Int1 (int value)
 {
  this.value = value;
 }
}
