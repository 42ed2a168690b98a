/*
 * Holds a start and end pair that reads back swapped while the ready flag is set. reset stores
 * confirmed values as the fallback in lastStart and lastEnd. update stores pending values and
 * writes them into the fields, crosswise when ready. setReady re-derives both fields whenever the
 * flag flips. Integer.MIN_VALUE marks a side as unset and leaves that side unchanged.
 */
package unnamed;

public class RangeTracker {
   public int start = 0;
   public int end = 0;
   /**
    * Integer.MIN_VALUE means no pending value for this side, so setReady falls back to the last
    * reset value.
    */
   public int pendingStart = Integer.MIN_VALUE;
   public int pendingEnd = Integer.MIN_VALUE;
   public int lastStart = 0;
   public int lastEnd = 0;
   public boolean ready = false;
   public boolean dirty = false;

   /**
    * Clears dirty so the next setReady restores lastStart and lastEnd; pending values stay stored
    * but are ignored.
    */
   public void reset(int start, int end) {
      this.dirty = false;
      if (start != Integer.MIN_VALUE) {
         this.lastStart = start;
         this.start = start;
      }

      if (end != Integer.MIN_VALUE) {
         this.lastEnd = end;
         this.end = end;
      }

   }

   public void setReady(boolean state) {
      if (state != this.ready) {
         this.ready = state;
         if (this.dirty) {
            // pending values are applied swapped while ready
            if (state) {
               this.start = this.pendingEnd == Integer.MIN_VALUE ? this.lastStart : this.pendingEnd;
               this.end = this.pendingStart == Integer.MIN_VALUE ? this.lastEnd : this.pendingStart;
            } else {
               this.start = this.pendingStart == Integer.MIN_VALUE ? this.lastStart : this.pendingStart;
               this.end = this.pendingEnd == Integer.MIN_VALUE ? this.lastEnd : this.pendingEnd;
            }
         } else {
            this.start = this.lastStart;
            this.end = this.lastEnd;
         }

      }
   }

   /**
    * Example: when ready, update(3, 9) sets start to 9 and end to 3, so getStart returns 3 and
    * getEnd returns 9.
    */
   public void update(int s, int e) {
      this.pendingStart = s;
      this.pendingEnd = e;
      this.dirty = true;
      if (this.ready) {
         if (e != Integer.MIN_VALUE) {
            this.start = e;
         }

         if (s != Integer.MIN_VALUE) {
            this.end = s;
         }
      } else {
         if (s != Integer.MIN_VALUE) {
            this.start = s;
         }

         if (e != Integer.MIN_VALUE) {
            this.end = e;
         }
      }

   }

   public int getStart() {
      // When ready, start and end are read crosswise; getRawStart and getRawEnd return the
      // fields as stored.
      return this.ready ? this.end : this.start;
   }

   public int getRawStart() {
      return this.start;
   }

   public int getRawEnd() {
      return this.end;
   }

   public int getEnd() {
      return this.ready ? this.start : this.end;
   }
}
