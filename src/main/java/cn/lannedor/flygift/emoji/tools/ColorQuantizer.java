/*
 * Builds a 256-colour palette from packed RGB bytes with a self-organising network of 256 neurons,
 * then maps colours to palette numbers. quantize runs the steps in the order they need. learn
 * samples pixels, picks a biased winner neuron with findWinnerIndex, and pulls that neuron and its
 * index neighbours toward the sample. unbiasNetwork scales neurons back to 0..255 and records each
 * neuron's palette number, sortByGreen orders neurons by green and fills indexTable, and
 * getPalette emits the colours. findNearestIndex depends on the sorted network and indexTable.
 * During learning every colour value is held multiplied by 16 (0..4080).
 */
package cn.lannedor.flygift.emoji.tools;

/**
 * Quantizes RGB pixel data to a 256-colour palette using a neural-network method.
 */
class ColorQuantizer {
    /** Input pixel bytes, three per pixel */
    protected byte[] pixels;
    /** Number of bytes in the input */
    protected int length;
    /** Sampling factor; only every n-th pixel is learned */
    protected int sampleFactor;
    /** Holds 256 neurons, each with three colour components and a colour index */
    protected int[][] network;
    /** Indexes the colors in a table according to the greenColor value */
    protected int[] indexTable = new int[256];
    /**
     * Per-neuron bias, compared with colour distance after >> 12 in findWinnerIndex. It goes
     * negative for neurons that win often, which makes their biased distance larger.
     */
    protected int[] bias = new int[256];
    /**
     * Per-neuron win frequency, starting at 256. Winners gain 64, and every neuron loses frequency
     * >> 10 per sample, with that loss credited to its bias.
     */
    protected int[] frequency = new int[256];
    /**
     * Neighbour weights indexed by distance from the winner. A weight of 262144 moves a neuron
     * fully onto the sample in updateNeighbours.
     */
    protected int[] radiusTable = new int[32];
    /**
     * Alpha decay divisor used by learn: 30 plus a third of (sampleFactor − 1), e.g. sampleFactor
     * 10 gives 33.
     */
    protected int learningDivisor;

    /**
     * Neurons start as a grey ramp: neuron i holds i × 16 in all three components (neuron 255 at
     * 4080), on the same ×16 scale as learned samples. Component 3 stays 0 until unbiasNetwork.
     */
    public ColorQuantizer(byte[] pixels, int length, int sampleFactor) {
        this.pixels = pixels;
        this.length = length;
        this.sampleFactor = sampleFactor;
        this.network = new int[256][];
        for (int i = 0; i < 256; i++) {
            network[i] = new int[4];
            int[] p = network[i];
            p[2] = p[1] = p[0] = (i << 12) / 256;
            frequency[i] = 256;
            bias[i] = 0;
        }
    }

    /**
     * 查找指定颜色索引
     */
    public int findNearestIndex(int red, int green, int blue) {
        // indexTable gives a starting position whose neuron has a green close to the requested
        // one, so green must be 0..255.
        int greenVal = green;
        int index = indexTable[greenVal];

        // Distance is the sum of absolute channel differences, at most 765, so starting at 1000
        // makes the first neuron examined the first candidate.
        int nearestIndex = -1;
        int minDistance = 1000;

        int top = 256;

        int bottom = index - 1;

        // Searches up and down from the start in turn. Neurons are sorted by green, so once the
        // green gap alone reaches minDistance, nothing further in that direction can be closer,
        // and that direction is closed.
        while (index < top || bottom >= 0) {
            int diff, theIntSquareDiff, thePartSquareDiff, theSquareDiff;
            if (index < top) {
                int[] theCurrentNeuron = network[index];
                diff = theCurrentNeuron[1] - greenVal;
                if (diff >= minDistance) {
                    index = top;
                } else {
                    index++;
                    if (diff < 0) diff = -diff;
                    thePartSquareDiff = theCurrentNeuron[0] - red;
                    if (thePartSquareDiff < 0) thePartSquareDiff = -thePartSquareDiff;
                    theIntSquareDiff = diff + thePartSquareDiff;
                    // Red plus green is checked first, so blue is only added when the partial sum
                    // still beats the best.
                    if (theIntSquareDiff < minDistance) {
                        theSquareDiff = theCurrentNeuron[2] - blue;
                        if (theSquareDiff < 0) theSquareDiff = -theSquareDiff;
                        theIntSquareDiff += theSquareDiff;
                        if (theIntSquareDiff < minDistance) {
                            minDistance = theIntSquareDiff;
                            // Component 3 is the palette number recorded by unbiasNetwork, not the
                            // sorted position.
                            nearestIndex = theCurrentNeuron[3];
                        }
                    }
                }
            }
            if (bottom >= 0) {
                int[] theCurrentNeuron = network[bottom];
                // Reversed subtraction because neurons below the start have green less than or
                // equal to theirs.
                diff = greenVal - theCurrentNeuron[1];
                if (diff >= minDistance)
                    bottom = -1;
                else {
                    bottom--;
                    if (diff < 0) diff = -diff;
                    thePartSquareDiff = theCurrentNeuron[0] - red;
                    if (thePartSquareDiff < 0) thePartSquareDiff = -thePartSquareDiff;
                    theIntSquareDiff = diff + thePartSquareDiff;
                    if (theIntSquareDiff < minDistance) {
                        theSquareDiff = theCurrentNeuron[2] - blue;
                        if (theSquareDiff < 0) theSquareDiff = -theSquareDiff;
                        theIntSquareDiff += theSquareDiff;
                        if (theIntSquareDiff < minDistance) {
                            minDistance = theIntSquareDiff;
                            nearestIndex = theCurrentNeuron[3];
                        }
                    }
                }
            }
        }
        return nearestIndex;
    }

    /**
     * Pulls neurons within radius − 1 positions of neuronIndex (by index, not by colour) toward
     * the sample, one step above and one below per round. The three colour arguments go to
     * components 0, 1 and 2 in that order. Example: with weight 131072, a component at 800 pulled
     * toward 400 loses 131072 × 400 / 262144 = 200 and ends at 600.
     */
    protected void updateNeighbours(int radius, int neuronIndex, int blue, int green, int red) {
        // Bounds are exclusive, so clamping to −1 and 256 keeps k at 0 or above and j at 255 or
        // below.
        int low = neuronIndex - radius;
        if (low < -1) low = -1;

        int high = neuronIndex + radius;
        if (high > 256) high = 256;

        int j = neuronIndex + 1;
        int k = neuronIndex - 1;
        int m = 1;

        while ((j < high) || (k > low)) {
            // m is the distance from the winner; with radius at most 32, as learn uses, it never
            // passes 31.
            final int weight = radiusTable[m++];
            if (j < high) {
                final int[] p = network[j++];
                try {
                    p[0] -= (weight * (p[0] - blue)) / 262144;
                    p[1] -= (weight * (p[1] - green)) / 262144;
                    p[2] -= (weight * (p[2] - red)) / 262144;

                } catch (final Exception e) {
                }
            }

            if (k > low) {
                final int[] p = network[k--];
                try {
                    p[0] -= (weight * (p[0] - blue)) / 262144;
                    p[1] -= (weight * (p[1] - green)) / 262144;
                    p[2] -= (weight * (p[2] - red)) / 262144;
                } catch (final Exception e) {
                }
            }
        }
    }

    /**
     * @return Palette output as 256 colour triples
     */
    public byte[] getPalette() {
        final byte[] thePalette = new byte[256 * 3];
        final int[] index = new int[256];
        // Inverts the numbering: index[c] is the sorted position of the neuron whose component 3
        // is c. This needs component 3 to hold each of 0..255 once, as unbiasNetwork sets it.
        for (int i = 0; i < 256; i++) {
            index[network[i][3]] = i;
        }
        int theIndex = 0;
        // Emits colours in palette-number order, so entry c matches what findNearestIndex returns.
        // Values above 127 become negative Java bytes with the same bit pattern.
        for (int i = 0; i < 256; i++) {
            int j = index[i];
            thePalette[theIndex++] = (byte) network[j][0];
            thePalette[theIndex++] = (byte) network[j][1];
            thePalette[theIndex++] = (byte) network[j][2];
        }
        return thePalette;
    }

    /**
     * Scans all 256 neurons, using strict < so ties go to the lower index. It tracks the plain
     * closest neuron by summed absolute difference and the neuron with the lowest distance minus
     * bias >> 12. The plain winner then gains 64 frequency and loses 65536 bias, so its biased
     * distance grows by 16 on later calls.
     */
    protected int findWinnerIndex(int red, int green, int blue) { // returns the best biased neuron, favours the closest one
        int winnerIndex = -1;
        int biasedWinnerIndex = -1;
        int biasDistance, winBiasDistance = Integer.MAX_VALUE;
        int minimalDistance = Integer.MAX_VALUE;
        int integerSquareDifference, partSquareDifference;
        int currentNeuronIndex = 0;
        for (int[] theNeuron : network) {
            partSquareDifference = theNeuron[0] - red;
            if (partSquareDifference < 0)
                partSquareDifference = -partSquareDifference;
            integerSquareDifference = partSquareDifference;
            partSquareDifference = theNeuron[1] - green;
            if (partSquareDifference < 0) partSquareDifference = -partSquareDifference;
            integerSquareDifference += partSquareDifference;
            partSquareDifference = theNeuron[2] - blue;
            if (partSquareDifference < 0) partSquareDifference = -partSquareDifference;
            integerSquareDifference += partSquareDifference;
            if (integerSquareDifference < minimalDistance) {
                minimalDistance = integerSquareDifference;
                winnerIndex = currentNeuronIndex;
            }

            biasDistance = integerSquareDifference - (bias[currentNeuronIndex] >> 12);
            if (biasDistance < winBiasDistance) {
                winBiasDistance = biasDistance;
                biasedWinnerIndex = currentNeuronIndex;
            }

            // Reuses biasDistance as the decay amount. At frequency 256 this is 0, so a neuron
            // decays only once it reaches 1024, e.g. after 12 wins (256 + 12 × 64).
            biasDistance = frequency[currentNeuronIndex] >> 10;
            frequency[currentNeuronIndex] -= biasDistance;
            bias[currentNeuronIndex] += (biasDistance << 10);

            ++currentNeuronIndex;
        }
        frequency[winnerIndex] += 64;
        bias[winnerIndex] -= 65536;
        return biasedWinnerIndex;
    }

    /**
     * Sorts the 1d array of colors based on the values of the greenColor component
     */
    public void sortByGreen() {
        int[] p, q;
        int i, j;
        int smallpos, smallval;
        int previouscol = 0, startpos = 0;
        // Selection sort on component 1, swapping all four components so each neuron's colour and
        // number stay together.
        for (i = 0; i < 256; i++) {
            p = network[i];
            smallpos = i;
            smallval = p[1]; // index on greenColor
            for (j = i + 1; j < 256; j++) {
                q = network[j];
                if (q[1] < smallval) {
                    smallpos = j;
                    smallval = q[1]; // index on greenColor adjusted
                }
            }
            q = network[smallpos];
            if (i != smallpos) {
                j = q[0];
                q[0] = p[0];
                p[0] = j;
                j = q[1];
                q[1] = p[1];
                p[1] = j;
                j = q[2];
                q[2] = p[2];
                p[2] = j;
                j = q[3];
                q[3] = p[3];
                p[3] = j;
            }
            // When green changes, the old value's entry gets the middle of its run, (startpos + i)
            // >> 1, since + binds tighter than >>. Skipped greens in between point at i. Example:
            // sorted greens 0, 0, 5 give indexTable[0] = 1 and indexTable[1..4] = 2 at i = 2.
            if (smallval != previouscol) {
                indexTable[previouscol] = startpos + i >> 1;
                for (j = previouscol + 1; j < smallval; j++) {
                    indexTable[j] = i;
                }
                previouscol = smallval;
                startpos = i;
            }
        }
        // Closes the last run against 255 and points all higher greens at 255, so every entry is a
        // valid position.
        indexTable[previouscol] = startpos + 255 >> 1;
        for (j = previouscol + 1; j < 256; j++) {
            indexTable[j] = 255;
        }
    }

    /**
     * Moves neuron 'neuronIndex' towards (red, green, blue) by factor 'alpha'
     */
    protected void updateNeuron(int alpha, int neuronIndex, int red, int green, int blue) {
        int[] p = network[neuronIndex];
        // Each component moves alpha/1024 of its gap. Alpha 1024 lands exactly on the sample, and
        // alpha 512 moves 100 toward 200 to 150.
        p[0] -= alpha * (p[0] - red) / 1024;
        p[1] -= alpha * (p[1] - green) / 1024;
        p[2] -= alpha * (p[2] - blue) / 1024;
    }

    /**
     * Main Learning Loop
     */
    public void learn() {
        // Inputs shorter than 1509 bytes are learned in full, one pixel after another.
        if (length < 1509) {
            sampleFactor = 1;
        }
        learningDivisor = 30 + (sampleFactor - 1) / 3;
        int point = 0;
        int sample = 0;
        final int step;
        // Samples taken; delta is about 1% of that, so alpha and radius shrink about 100 times.
        final int sampleCount = length / (sampleFactor * 3);
        int delta = sampleCount / 100;
        // radius is kept ×64, and rad = radius >> 6 starts at 32 neighbours.
        int radius = 2048;
        int rad = 32;
        int alpha = 1024;
        int red, green, blue;

        for (int i = 0; i < 32; i++) {
            // Initial weights for alpha 1024: distance 0 gives 262144 (a full move), and distance
            // 1 gives 255 × 1024 = 261120.
            radiusTable[i] = (1024 - i * i) * 256 / 1024 * 1024;
        }

        // steps are three times a prime so that the samples spread over the whole input
        if (length < 1509) {
            step = 3;
        } else if (length % 499 != 0) {
            step = 1497;
        } else {
            if (length % 491 != 0) {
                step = 1473;
            } else {
                if (length % 487 != 0) {
                    step = 1461;
                } else {
                    step = 1509;
                }
            }
        }

        while (sample < sampleCount) {
            // Unsigned bytes shifted to the ×16 working scale. point stays on pixel boundaries
            // when length is a multiple of 3.
            red = (pixels[point + 0] & 0xff) << 4;
            green = (pixels[point + 1] & 0xff) << 4;
            blue = (pixels[point + 2] & 0xff) << 4;
            int winnerIndex = findWinnerIndex(red, green, blue);
            updateNeuron(alpha, winnerIndex, red, green, blue);
            if (rad != 0) {
                updateNeighbours(rad, winnerIndex, red, green, blue);   // alter neighbours
            }
            point += step;
            // One subtraction suffices, since step never exceeds length whenever the loop runs.
            if (point >= length) {
                point -= length;
            }
            ++sample;
            // delta is 0 with fewer than 100 samples; forcing 1 avoids dividing by zero and decays
            // after every sample.
            if (delta == 0) {
                delta = 1;
            }
            if (sample % delta == 0) {
                // Example: divisor 30 takes alpha 1024 to 990, and radius 2048 to 1980, so rad
                // becomes 30.
                alpha -= alpha / learningDivisor;
                radius -= radius / 30;
                rad = radius >> 6;
                // A radius of 1 reaches no neighbours, so 0 skips the call.
                if (rad <= 1) rad = 0;
                for (int i = 0; i < rad; i++) {
                    // Weights fall quadratically from 256 × alpha at distance 0. That weight
                    // divided by 262144 equals alpha/1024, the winner's own rate.
                    radiusTable[i] = (rad * rad - i * i) * 256 / (rad * rad) * alpha;
                }
            }
        }
    }

    /**
     * Main Quantization Method
     */
    public byte[] quantize() {
        // getPalette relies on the numbers unbiasNetwork records and on sortByGreen having run, so
        // the order is fixed.
        learn();
        unbiasNetwork(); // unbias network to give byte values 0..255 and record position i to prepare for sort
        sortByGreen();
        return getPalette();
    }

    /**
     * Unbias network to give byte values 0..255
     */
    public void unbiasNetwork() {
        for (int i = 0; i < 256; i++) {
            // >> 4 undoes the learning scale, e.g. 4080 becomes 255. The pre-sort position stored
            // in component 3 becomes the palette number.
            network[i][0] >>= 4;
            network[i][1] >>= 4;
            network[i][2] >>= 4;
            network[i][3] = i; // record colour number
        }
    }
}
