package sav.outfit;

/**
 * A mutable long, so a method can change a value its caller holds.
 */
public class Long1
{
 public long value;

 public Long1 (long value)
 {
  this.value = value;
 }
}
