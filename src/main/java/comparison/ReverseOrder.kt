/*
 * Orders comparables opposite to compareTo by swapping the arguments; reversing it returns the
 * NaturalOrder singleton.
 */
package comparison

object ReverseOrder : Comparator<Comparable<Any>>{
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int = compareReversed(a,b)
    fun compareReversed(a: Comparable<Any>, b: Comparable<Any>): Int = b.compareTo(a)

    override fun reversed(): Comparator<Comparable<Any>> = NaturalOrder
}
