package Utils;

import chemaxon.struc.MolBond;
import chemaxon.struc.Molecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Topological distances (number of bonds on the shortest path) between all atom pairs of a
 * molecule, found by a breadth-first search from each atom.
 */
public class ShortestPath {

    // Returned for two atoms that no path joins; above any real distance.
    static final int NOT_CONNECTED = Integer.MAX_VALUE;

    int[][] dist = new int[0][0];

    /**
     * Computes the distances for the molecule as it is at this call.
     */
    public void calculate(Molecule m) {
        int n = m.getAtomCount();
        List<List<Integer>> neighbours = new ArrayList<List<Integer>>();
        for (int i = 0; i < n; i++) {
            neighbours.add(new ArrayList<Integer>());
        }
        for (int i = 0; i < m.getBondCount(); i++) {
            MolBond b = m.getBond(i);
            int a1 = m.indexOf(b.getAtom1());
            int a2 = m.indexOf(b.getAtom2());
            neighbours.get(a1).add(a2);
            neighbours.get(a2).add(a1);
        }
        dist = new int[n][n];
        for (int start = 0; start < n; start++) {
            int[] d = dist[start];
            Arrays.fill(d, NOT_CONNECTED);
            d[start] = 0;
            ArrayDeque<Integer> queue = new ArrayDeque<Integer>();
            queue.add(start);
            while (!queue.isEmpty()) {
                int atom = queue.poll();
                for (int next : neighbours.get(atom)) {
                    if (d[next] == NOT_CONNECTED) {
                        d[next] = d[atom] + 1;
                        queue.add(next);
                    }
                }
            }
        }
    }

    /**
     * The distance between atoms i and j, or NOT_CONNECTED when no path joins them.
     */
    public int minDist(int i, int j) {
        return dist[i][j];
    }
}
