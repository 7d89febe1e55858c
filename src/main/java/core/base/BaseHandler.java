/*
 * An abstract, memberless base that only ties subclasses to HandlerContract.
 */
package core.base;

public abstract class BaseHandler implements HandlerContract {
}
