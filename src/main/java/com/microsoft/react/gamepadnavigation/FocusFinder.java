/*
 * Chooses the next gamepad-focusable element when the user pushes a direction. search keeps only
 * candidates that differ from the current element, overlap the screen and lie wholly on the pushed
 * side, then converts each one to a dp-based FocusRect. partition sorts the candidates into a 3×3
 * grid around the current rect, and createPriorities turns grid cells into ordered buckets, each
 * with its distance rules for that direction. prioritize takes the first non-empty bucket and
 * sorts it. All methods are static and keep no state; screen size and density are read from the
 * system resources on every call.
 */
package com.microsoft.react.gamepadnavigation;

import android.content.res.Resources;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;

/**
 *
 * Determine the "best" gamepadInteractable element given all possible gamepad interactable elements.
 *
 * This algorithm splits the screen into a 9-grid with the currentElement in the center,
 * then places each focusable element into the 9-grid based on its center point. Priorities
 * for each direction (up, down, left and right) control which element becomes the next
 * gamepad interactable.
 */
public class FocusFinder {

    /**
     * Given a gamepadInteractable, a direction and the set of all gamepadInteractable elements
     * on the screen, determine the next element on the screen to become focused.
     *
     * @param currentElement The currently focused element on the screen.
     * @param focusDirection The user-inputted direction to move focus in
     * @param allElementsOnScreen All gamepadInteractables elements on the screen
     * @return The next element "best" matching the user's desired direction.
     */
    public static GamepadInteractable search(
            GamepadInteractable currentElement,
            FocusDirection focusDirection,
            ArrayList<GamepadInteractable> allElementsOnScreen
    ) {
        // An empty candidate list yields null; with no current element, the first candidate is
        // returned without any geometry.
        if (allElementsOnScreen.isEmpty()) return null;
        if (currentElement == null) return allElementsOnScreen.get(0);

        ArrayList<FocusRect> elements = new ArrayList<>();

        // Remove elements not on screen or not in direction of the current element
        int heightDp = (int)(Resources.getSystem().getDisplayMetrics().heightPixels / Resources.getSystem().getDisplayMetrics().density);
        // Width, like height above, is pixels divided by density and truncated to int; for
        // example, 1080 px at density 2.625 gives 411 dp, the same units isViewOnScreen converts
        // elements into.
        int widthDp = (int)(Resources.getSystem().getDisplayMetrics().widthPixels / Resources.getSystem().getDisplayMetrics().density);
        Rect screenRect = new Rect(0, 0, widthDp, heightDp);

        for (GamepadInteractable element : allElementsOnScreen) {
            // Identity comparison drops the current element itself; the direction test works on
            // raw pixels while the screen test works in dp, and a candidate must pass both.
            if (currentElement != element &&
                    isViewOnScreen(element, screenRect) &&
                    isViewInCorrectDirection(currentElement, element, focusDirection)) {
                elements.add(convertGamepadInteractableViewToFocusRect(element));
            }
        }

        // The current element's FocusRect is the reference for both partition passes and for every
        // distance rule below.
        FocusRect current = convertGamepadInteractableViewToFocusRect(currentElement);

        // Create 9-Grid to determine potential targets for the next gamepadInteractable element
        ArrayList<ArrayList<FocusRect>> targetGrid = partition(elements, current);

        // Partition the elements of the center cell once more
        ArrayList<ArrayList<FocusRect>> referenceGrid = partition(targetGrid.get(4), current);

        // Create the priority list (the queue)
        ArrayList<Priority> priorities = createPriorities(targetGrid, referenceGrid, focusDirection);

        // Find the element with the highest priority based on the priority list
        ArrayList<FocusRect> prioritized = prioritize(priorities, current);

        // prioritize returns null when every bucket is empty; otherwise its first entry has the
        // smallest distance and wins.
        if (prioritized == null || prioritized.isEmpty()) return null;
        return prioritized.get(0).element;
    }

    /**
     * Converts the element's on-screen pixel position and size to dp, rounding each value, and
     * reports whether that box overlaps screenRect. A box partly off screen still passes, and so
     * does one whose edge exactly meets the screen edge, because each test is strict. Example: an
     * element at x 2000 px with density 2.0 starts at 1000 dp, so on a 960 dp wide screen it is
     * rejected.
     */
    public static boolean isViewOnScreen(GamepadInteractable gamepadInteractable, Rect screenRect) {
        float density = Resources.getSystem().getDisplayMetrics().density;

        int[] coords = new int[2];
        gamepadInteractable.getLocationOnScreen(coords);
        int viewLeftDp = Math.round(coords[0] / density);
        int viewTopDp = Math.round(coords[1] / density);
        int viewRightDp = viewLeftDp + Math.round(gamepadInteractable.getWidth() / density);
        int viewBottomDp = viewTopDp + Math.round(gamepadInteractable.getHeight() / density);
        Rect rect = new Rect(viewLeftDp, viewTopDp, viewRightDp, viewBottomDp);

        if (rect.bottom < screenRect.top) {  // element is above the screen
            return false;
        }
        if (rect.top > screenRect.bottom){  // element is below the screen
            return false;
        }
        if (rect.right < screenRect.left) {  // element is left of the screen
            return false;
        }
        if (rect.left > screenRect.right) {  // element is right of the screen
            return false;
        }
        return true;
    }

    /**
     * Given a current element, a possible next element, and a direction, determine whether the next element
     * can be reached by using the passed in direction.
     */
    private static boolean isViewInCorrectDirection(
            GamepadInteractable currentElement,
            GamepadInteractable possibleNextElement,
            FocusDirection direction) {

        // Works in raw pixels because it only compares the edges of the two elements with each
        // other. A candidate must lie entirely on the pushed side: for Right, its left edge must
        // be at or past the current right edge, so a candidate overlapping the current element
        // horizontally by one pixel is excluded.
        int[] possibleNextElementCoords = new int[2];
        possibleNextElement.getLocationOnScreen(possibleNextElementCoords);
        int[] currentElementCoords = new int[2];
        currentElement.getLocationOnScreen(currentElementCoords);
        Rect possibleNextElementRect = new Rect(
                possibleNextElementCoords[0],
                possibleNextElementCoords[1],
                possibleNextElementCoords[0] + possibleNextElement.getWidth(),
                possibleNextElementCoords[1] + possibleNextElement.getHeight()
        );
        Rect currentElementRect = new Rect(
                currentElementCoords[0],
                currentElementCoords[1],
                currentElementCoords[0] + currentElement.getWidth(),
                currentElementCoords[1] + currentElement.getHeight()
        );

        // A direction value not matched by any case falls through to false, which excludes every
        // candidate.
        switch(direction) {
            case Up:
                if (possibleNextElementRect.bottom <= currentElementRect.top) return true;
                break;
            case Down:
                if (possibleNextElementRect.top >= currentElementRect.bottom) return true;
                break;
            case Left:
                if (possibleNextElementRect.right <= currentElementRect.left) return true;
                break;
            case Right:
                if (possibleNextElementRect.left >= currentElementRect.right) return true;
                break;
        }
        return false;
    }

    /**
     * Create a focus rect object from a GamepadInteractable view to better identify the original element
     */
    private static FocusRect convertGamepadInteractableViewToFocusRect(GamepadInteractable gamepadInteractable) {
        // Each dimension is rounded on its own, so right is left plus the rounded width; for
        // example, x 301 px and width 99 px at density 2.0 give left round(150.5) = 151 and right
        // 151 + round(49.5) = 201, not 200.
        float density = Resources.getSystem().getDisplayMetrics().density;
        int[] coords = new int[2];
        gamepadInteractable.getLocationOnScreen(coords);

        // Rectangle coordinates in dp
        int elementLeftDp = Math.round(coords[0] / density);
        int elementTopDp = Math.round(coords[1] / density);
        int elementRightDp = elementLeftDp + Math.round(gamepadInteractable.getWidth() / density);
        int elementBottomDp = elementTopDp + Math.round(gamepadInteractable.getHeight() / density);
        Rect rect = new Rect(elementLeftDp, elementTopDp, elementRightDp, elementBottomDp);

        // Arguments are passed in the order left, right, top, bottom, height, width, centerX,
        // centerY, unlike Rect's constructor; Rect's centres are integer halves, so left 151 and
        // right 201 give centerX 176.
        return new FocusRect(
                rect.left,
                rect.right,
                rect.top,
                rect.bottom,
                rect.height(),
                rect.width(),
                rect.centerX(),
                rect.centerY(),
                gamepadInteractable
        );
    }

    /**
     * Given a list of focusable elements and a comparison element, return every element in a specific cell grid based on
     * the element's centerX / centerY, with corner elements also added to adjacent edge cells
     *
     * Visual example of each rectangle's grid association
     *
     * |0|1|2|
     * |3|4|5|
     * |6|7|8|
     */
    private static ArrayList<ArrayList<FocusRect>> partition(
            ArrayList<FocusRect> elements,
            FocusRect elementInCenter) {
        // Always returns exactly nine lists indexed 0 to 8, so callers can index any cell
        // directly; the same FocusRect can appear in up to three lists.
        ArrayList<ArrayList<FocusRect>> result = new ArrayList<>();

        // Initialize 9 empty array lists
        for (int i = 0; i < 9; i++) {
            result.add(i, new ArrayList<FocusRect>());
        }

        for (int i = 0; i < elements.size(); i++) {
            FocusRect element = elements.get(i);

            // 9-grid rect placement for centerX / centerY edge
            int xGridCenter, yGridCenter, grid;
            // A centre strictly left of the reference's left edge falls in column 0, one on or
            // between its edges in column 1, and any other in column 2; rows use top and bottom
            // the same way. Example: with a reference at left 100, right 200, top 50, bottom 80, a
            // candidate centred at (250, 60) gets column 2 and row 1, so its grid cell is 2 + 1 *
            // 3 = 5.
            xGridCenter = element.centerX < elementInCenter.left ? 0 :
                    element.centerX <= elementInCenter.right ? 1 : 2;
            yGridCenter = element.centerY < elementInCenter.top ? 0 :
                    element.centerY <= elementInCenter.bottom ? 1 : 2;

            // Convert x and y axis grid placements to whole 9-grid
            // Example of (x, y) to grid
            // (0,0) -> 0
            // (1,0) -> 1
            // (2,0) -> 2
            // (1,2) -> 7
            grid = xGridCenter + yGridCenter * 3;
            result.get(grid).add(element);

            // Only the corner grids can contain rects split across multiple cells
            // 9-grid position: 0, 2, 6, 8
            if (!(grid == 0 || grid == 2 || grid == 6 || grid == 8)) continue;

            // Corner element reaching past the horizontal middle of the current element from the right
            if (element.left <= elementInCenter.right - elementInCenter.width * 0.5) {
                // Continuing the example, the reference midpoint is 200 - 100 * 0.5 = 150, so a
                // cell 2 candidate whose left edge is at or before 150 also joins cell 1, and one
                // in cell 8 joins cell 7; a box reaching over the middle counts as straight up or
                // down.
                if (grid == 2) {
                    result.get(1).add(element);
                } else if (grid == 8) {
                    result.get(7).add(element);
                }
            }
            // Corner element reaching past the horizontal middle of the current element from the left
            if (element.right >= elementInCenter.left + elementInCenter.width * 0.5) {
                // Mirror rule: a cell 0 or cell 6 candidate whose right edge reaches the same
                // horizontal midpoint also joins cell 1 or cell 7.
                if (grid == 0) {
                    result.get(1).add(element);
                } else if (grid == 6) {
                    result.get(7).add(element);
                }
            }
            // Corner element reaching past the vertical middle of the current element from below
            if (element.top <= elementInCenter.bottom - elementInCenter.height * 0.5) {
                // The vertical midpoint is bottom - height / 2; with top 50 and bottom 80 it is
                // 65, so a cell 6 candidate whose top is at or above 65 also joins cell 3, and a
                // cell 8 one joins cell 5.
                if (grid == 6) {
                    result.get(3).add(element);
                } else if (grid == 8) {
                    result.get(5).add(element);
                }
            }
            // Corner element reaching past the vertical middle of the current element from above
            if (element.bottom >= elementInCenter.top + elementInCenter.height * 0.5) {
                // Likewise, a cell 0 or cell 2 candidate whose bottom reaches 65 joins cell 3 or
                // cell 5, so a tall neighbour beside the reference counts as level with it.
                if (grid == 0) {
                    result.get(3).add(element);
                } else if (grid == 2) {
                    result.get(5).add(element);
                }
            }
        }
        return result;
    }

    /**
     * Create each priority bucket dependent on the direction and the state of the current elements grid
     */
    private static ArrayList<Priority> createPriorities(
            ArrayList<ArrayList<FocusRect>> gridPartition,
            ArrayList<ArrayList<FocusRect>> centerCellPartition,
            FocusDirection direction) {

        // search passes the main grid as gridPartition and the grid of the re-partitioned centre
        // cell as centerCellPartition. Each direction yields three buckets that prioritize tries
        // in order: cluster 0 from the target-side cells of the re-partitioned centre, cluster 1
        // the main grid's edge cell straight in that direction, and cluster 2 the main grid's two
        // corner cells on that side. An unmatched direction yields an empty list, so search
        // returns null.
        ArrayList<Priority> priorities = new ArrayList<>();

        // Assembling priority queues
        switch (direction) {
            case Right:
                {
                    ArrayList<FocusRect> cluster0 = new ArrayList<>();
                    cluster0.addAll(centerCellPartition.get(2));
                    cluster0.addAll(centerCellPartition.get(5));
                    cluster0.addAll(centerCellPartition.get(8));
                    ArrayList<DistanceMethod> cluster0DistanceMethods = new ArrayList<>();
                    cluster0DistanceMethods.add(DistanceMethod.NearPlumbLineIsBetter);
                    cluster0DistanceMethods.add(DistanceMethod.TopIsBetter);

                    // Corner cells 2 and 8 hold diagonal candidates; any that partition also
                    // copied into cell 5 are reached earlier through cluster 1.
                    ArrayList<FocusRect> cluster2 = new ArrayList<>();
                    cluster2.addAll(gridPartition.get(2));
                    cluster2.addAll(gridPartition.get(8));
                    ArrayList<DistanceMethod> cluster2DistanceMethods = new ArrayList<>();
                    cluster2DistanceMethods.add(DistanceMethod.NearHorizonIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.LeftIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.NearTargetTopIsBetter);

                    priorities.add(new Priority(cluster0, cluster0DistanceMethods)); // cluster 0
                    // Cluster 1 passes the grid's own list rather than a new one, so prioritize
                    // sorts that cell in place; it reuses cluster 0's distance rules.
                    priorities.add(new Priority(gridPartition.get(5), cluster0DistanceMethods)); // cluster 1
                    priorities.add(new Priority(cluster2, cluster2DistanceMethods)); // cluster 2
                    break;
                }
            case Left:
                {
                    ArrayList<FocusRect> cluster0 = new ArrayList<>();
                    cluster0.addAll(centerCellPartition.get(0));
                    cluster0.addAll(centerCellPartition.get(3));
                    cluster0.addAll(centerCellPartition.get(6));
                    ArrayList<DistanceMethod> cluster0DistanceMethods = new ArrayList<>();
                    cluster0DistanceMethods.add(DistanceMethod.NearPlumbLineIsBetter);
                    cluster0DistanceMethods.add(DistanceMethod.TopIsBetter);

                    ArrayList<FocusRect> cluster2 = new ArrayList<>();
                    cluster2.addAll(gridPartition.get(0));
                    cluster2.addAll(gridPartition.get(6));
                    ArrayList<DistanceMethod> cluster2DistanceMethods = new ArrayList<>();
                    cluster2DistanceMethods.add(DistanceMethod.NearHorizonIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.RightIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.NearTargetTopIsBetter);

                    priorities.add(new Priority(cluster0, cluster0DistanceMethods)); // cluster 0
                    priorities.add(new Priority(gridPartition.get(3), cluster0DistanceMethods)); // cluster 1
                    priorities.add(new Priority(cluster2, cluster2DistanceMethods)); // cluster 2
                    break;
                }
            case Up:
                {
                    ArrayList<FocusRect> cluster0 = new ArrayList<>();
                    cluster0.addAll(centerCellPartition.get(0));
                    cluster0.addAll(centerCellPartition.get(1));
                    cluster0.addAll(centerCellPartition.get(2));
                    ArrayList<DistanceMethod> cluster0DistanceMethods = new ArrayList<>();
                    // For vertical moves the axes swap: the first rule measures distance from the
                    // reference's horizontal centre line instead of its vertical one.
                    cluster0DistanceMethods.add(DistanceMethod.NearHorizonIsBetter);
                    cluster0DistanceMethods.add(DistanceMethod.LeftIsBetter);

                    ArrayList<FocusRect> cluster2 = new ArrayList<>();
                    cluster2.addAll(gridPartition.get(0));
                    cluster2.addAll(gridPartition.get(2));
                    ArrayList<DistanceMethod> cluster2DistanceMethods = new ArrayList<>();
                    // For the Up corners, closeness to the vertical line through the reference
                    // centre ranks first, so the diagonal candidate nearest sideways wins.
                    cluster2DistanceMethods.add(DistanceMethod.NearPlumbLineIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.BottomIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.NearTargetLeftIsBetter);

                    priorities.add(new Priority(cluster0, cluster0DistanceMethods)); // cluster 0
                    priorities.add(new Priority(gridPartition.get(1), cluster0DistanceMethods)); // cluster 1
                    priorities.add(new Priority(cluster2, cluster2DistanceMethods)); // cluster 2
                    break;
                }
            case Down:
                {
                    ArrayList<FocusRect> cluster0 = new ArrayList<>();
                    cluster0.addAll(centerCellPartition.get(6));
                    cluster0.addAll(centerCellPartition.get(7));
                    cluster0.addAll(centerCellPartition.get(8));
                    ArrayList<DistanceMethod> cluster0DistanceMethods = new ArrayList<>();
                    cluster0DistanceMethods.add(DistanceMethod.NearHorizonIsBetter);
                    cluster0DistanceMethods.add(DistanceMethod.LeftIsBetter);

                    ArrayList<FocusRect> cluster2 = new ArrayList<>();
                    cluster2.addAll(gridPartition.get(6));
                    cluster2.addAll(gridPartition.get(8));
                    ArrayList<DistanceMethod> cluster2DistanceMethods = new ArrayList<>();
                    cluster2DistanceMethods.add(DistanceMethod.NearPlumbLineIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.TopIsBetter);
                    cluster2DistanceMethods.add(DistanceMethod.NearTargetLeftIsBetter);

                    priorities.add(new Priority(cluster0, cluster0DistanceMethods)); // cluster 0
                    priorities.add(new Priority(gridPartition.get(7), cluster0DistanceMethods)); // cluster 1
                    priorities.add(new Priority(cluster2, cluster2DistanceMethods)); // cluster 2
                    break;
                }
        }

        return priorities;
    }

    private static ArrayList<FocusRect> prioritize(ArrayList<Priority> priorities, FocusRect target) {
        // Find the first non empty bucket of elements and return those sorted.
        Priority found = null;
        // Buckets are tried in list order, and the first one holding any element wins outright,
        // even if a later bucket has a nearer candidate.
        for (int i = 0; i < priorities.size(); i++) {
            Priority priority = priorities.get(i);
            if (priority.group.size() > 0) {
                found = priority;
                break;
            }
        }
        if (found == null) return null;

        ArrayList<DistanceMethod> distance = found.distance;

        ArrayList<FocusRect> bucket = found.group;
        // Sorts the bucket in place, ascending by the first DistanceMethod in its list, so the
        // smallest distance lands at index 0. Collections.sort is stable, so equal distances, or
        // every pair when the method list is empty, keep the order in which partition and
        // createPriorities added them.
        Collections.sort(bucket, (r1, r2) -> {
            if (distance.size() > 0) {
                return (calculateDistanceFromMethod(distance.get(0), target, r1) - calculateDistanceFromMethod(distance.get(0), target, r2));
            }
            return 0;
        });
        return bucket;
    }

    private static int calculateDistanceFromMethod(DistanceMethod distance, FocusRect target, FocusRect elementRect) {
        // Maps each DistanceMethod to its scoring function; every score is an int where smaller
        // ranks first, and any other value scores 0, which ties all elements.
        switch(distance) {
            case NearPlumbLineIsBetter:
                return nearPlumbLineIsBetter(target, elementRect);
            case NearHorizonIsBetter:
                return nearHorizonIsBetter(target, elementRect);
            case NearTargetTopIsBetter:
                return nearTargetTopIsBetter(target, elementRect);
            case NearTargetLeftIsBetter:
                return nearTargetLeftIsBetter(target, elementRect);
            case TopIsBetter:
                return topIsBetter(elementRect);
            case BottomIsBetter:
                return bottomIsBetter(elementRect);
            case LeftIsBetter:
                return leftIsBetter(elementRect);
            case RightIsBetter:
                return rightIsBetter(elementRect);
            default:
                return 0;
        }
    }

    /**
     * Ensures the element whose nearest vertical edge is closest to the target's centerX wins.
     */
    private static int nearPlumbLineIsBetter(FocusRect target, FocusRect element) {
        // Example: with target centerX 100, an element spanning 120 to 160 scores 120 - 100 = 20
        // and one spanning 30 to 70 scores 100 - 70 = 30; one spanning 90 to 130 crosses the line,
        // so its negative gap is clamped to 0.
        int distance = element.centerX < target.centerX ?
                target.centerX - element.right : element.left - target.centerX;
        return distance < 0 ? 0 : distance;
    }

    /**
     * Ensures the element whose nearest horizontal edge is closest to the target's centerY wins.
     */
    private static int nearHorizonIsBetter(FocusRect target, FocusRect element) {
        // The same rule on the vertical axis: an element centred above the target's centerY is
        // measured from its bottom edge and one below from its top edge; for example, target
        // centerY 50 and element top 70 give 20.
        int distance = element.centerY < target.centerY ?
                target.centerY - element.bottom : element.top - target.centerY;
        return distance < 0 ? 0 : distance;
    }

    /**
     * Ensures the element closest to the target's left edge wins.
     */
    private static int nearTargetLeftIsBetter(FocusRect target, FocusRect element) {
        // Measured from the target's left edge, not its centre. With target left 100 and centerX
        // 150, an element spanning 110 to 140 scores 100 - 140, which is clamped to 0, and one
        // starting at 180 scores 80.
        int distance = element.centerX < target.centerX ?
                target.left - element.right : element.left - target.left;
        return distance < 0 ? 0 : distance;
    }


    /**
     * Ensures the element closest to the target's top edge wins.
     */
    private static int nearTargetTopIsBetter(FocusRect target, FocusRect element) {
        // Vertical counterpart: an element centred below the target's centre scores its top minus
        // the target's top, for example 90 - 50 = 40.
        int distance = element.centerY < target.centerY ?
                target.top - element.bottom : element.top - target.top;
        return distance < 0 ? 0 : distance;
    }

    /**
     * These absolute scores ignore the target. topIsBetter and leftIsBetter rank smaller edges
     * first, while the negated bottomIsBetter and rightIsBetter rank larger edges first; for
     * example, right 300 scores -300 and beats right 200 at -200.
     */
    private static int topIsBetter(FocusRect element) {
        return element.top;
    }

    private static int bottomIsBetter(FocusRect element) {
        return element.bottom * -1;
    }

    private static int rightIsBetter(FocusRect element) {
        return element.right * -1;
    }

    private static int leftIsBetter(FocusRect element) {
        return element.left;
    }
}
