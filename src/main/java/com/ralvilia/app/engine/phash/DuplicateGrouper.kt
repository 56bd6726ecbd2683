/*
 * Links indices whose hashes are within threshold, directly or through a chain, and reports the
 * linked sets. Indices with identical hashes are unioned first. Only the distinct values go into
 * the BKTree. Each value is then queried, and all indices of every neighbor are unioned with that
 * value's first index. Finally, indices are bucketed by union-find root.
 */
package com.ralvilia.app.engine.phash

/**
 * 把一批 pHash 按「海明距离 ≤ [threshold] 即判为相似」用并查集做传递闭包，输出重复组。
 *
 * 每组内的下标升序排列，各组按首个下标升序排列；少于 2 个成员的组不输出。
 */
class DuplicateGrouper(private val threshold: Int = 10) {

    data class Group(val indices: List<Int>)

    fun group(hashes: List<Long>): List<Group> {
        /**
         * Fewer than two hashes can never form a group of two.
         */
        if (hashes.size < 2) return emptyList()

        val uf = UnionFind(hashes.size)

        // 先把完全相同的 pHash 合并，并得到去重后的值集合供 BKTree 建树。
        val byValue = HashMap<Long, MutableList<Int>>()
        hashes.forEachIndexed { index, hash -> byValue.getOrPut(hash) { mutableListOf() }.add(index) }
        for (indices in byValue.values) {
            for (i in 1 until indices.size) uf.union(indices[0], indices[i])
        }

        val tree = BKTree.build(byValue.keys)
        for ((hashValue, indices) in byValue) {
            for (neighbor in tree.query(hashValue, threshold)) {
                // The query also returns hashValue itself at distance 0, and that union is a
                // no-op. indices[0] is enough to stand for its value because equal-hash indices
                // were already merged above.
                for (idx in byValue.getValue(neighbor)) uf.union(indices[0], idx)
            }
        }

        /**
         * groupBy walks 0..n-1 in order, so each bucket is already ascending. For example, [A, B,
         * A] with A within threshold of B yields one group [0, 1, 2].
         */
        return hashes.indices
            .groupBy { uf.find(it) }
            .values
            .filter { it.size >= 2 }
            .map { Group(it.sorted()) }
            .sortedBy { it.indices.first() }
    }

    /** 最小可用的 union-find，按集合大小合并 + 路径压缩。 */
    private class UnionFind(n: Int) {
        private val parent = IntArray(n) { it }
        private val size = IntArray(n) { 1 }

        /**
         * The first loop finds the root. The second loop repoints every node on the path straight
         * at it, so later finds are shorter.
         */
        fun find(x: Int): Int {
            var root = x
            while (parent[root] != root) root = parent[root]
            var node = x
            while (parent[node] != root) {
                val next = parent[node]
                parent[node] = root
                node = next
            }
            return root
        }

        fun union(a: Int, b: Int) {
            val rootA = find(a)
            val rootB = find(b)
            if (rootA == rootB) return
            // The smaller set is attached under the larger one. On a tie, b's root goes under a's.
            if (size[rootA] < size[rootB]) {
                parent[rootA] = rootB
                size[rootB] += size[rootA]
            } else {
                parent[rootB] = rootA
                size[rootA] += size[rootB]
            }
        }
    }
}
