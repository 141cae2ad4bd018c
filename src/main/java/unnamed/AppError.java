/*
 * Final Error subclass, optionally carrying a message passed to Error.
 */
package unnamed;

public final class AppError extends Error {

   public AppError() {
   }

   public AppError(String message) {
      super(message);
   }
}
