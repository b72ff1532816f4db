package com.f66.backrooms.raid;

/** Le regole pure del raid, senza mondo: solo celle chieste a chi chiama. */
final class RaidRules {

    /** Una domanda su una cella del mondo. */
    interface Cell {
        boolean test(int x, int y, int z);
    }

    /** L'interno del portale: cella più bassa (x0, y0, z0), larghezza lungo X o Z, altezza in Y. */
    record Shape(int x0, int y0, int z0, int width, int height, boolean alongX) {
    }

    private RaidRules() {
    }

    /**
     * L'interno di un telaio verticale chiuso attorno alla cella accesa, lungo X o lungo Z,
     * largo e alto al massimo max; null se nessun telaio chiuso lo circonda.
     */
    static Shape portal(Cell isFrame, Cell isEmpty, int fx, int fy, int fz, int max) {
        if (!isEmpty.test(fx, fy, fz)) return null;
        for (boolean alongX : new boolean[]{true, false}) {
            int dx = alongX ? 1 : 0, dz = alongX ? 0 : 1;
            // giù fino al telaio
            int y0 = fy;
            while (fy - y0 < max && isEmpty.test(fx, y0 - 1, fz)) y0--;
            if (!isFrame.test(fx, y0 - 1, fz)) continue;
            // indietro fino al telaio, poi avanti per la larghezza
            int back = 0;
            while (back < max && isEmpty.test(fx - dx * (back + 1), y0, fz - dz * (back + 1))) back++;
            int x0 = fx - dx * back, z0 = fz - dz * back;
            if (!isFrame.test(x0 - dx, y0, z0 - dz)) continue;
            int width = 1;
            while (width <= max && isEmpty.test(x0 + dx * width, y0, z0 + dz * width)) width++;
            if (width > max || !isFrame.test(x0 + dx * width, y0, z0 + dz * width)) continue;
            int height = 1;
            while (height <= max && isEmpty.test(x0, y0 + height, z0)) height++;
            if (height > max || fy >= y0 + height) continue;
            if (closed(isFrame, isEmpty, x0, y0, z0, dx, dz, width, height)) {
                return new Shape(x0, y0, z0, width, height, alongX);
            }
        }
        return null;
    }

    /** Tutto l'interno vuoto e ogni cella del bordo di telaio. */
    private static boolean closed(Cell isFrame, Cell isEmpty, int x0, int y0, int z0, int dx, int dz, int width, int height) {
        for (int w = 0; w < width; w++) {
            int x = x0 + dx * w, z = z0 + dz * w;
            if (!isFrame.test(x, y0 - 1, z) || !isFrame.test(x, y0 + height, z)) return false;
            for (int h = 0; h < height; h++) if (!isEmpty.test(x, y0 + h, z)) return false;
        }
        for (int h = 0; h < height; h++) {
            if (!isFrame.test(x0 - dx, y0 + h, z0 - dz)
                    || !isFrame.test(x0 + dx * width, y0 + h, z0 + dz * width)) return false;
        }
        return true;
    }
}
